/*
 * Captures each generated form view into the shared reference holder that matches its bean key, so
 * other classes can later read and write those fields. It is called once per generated field with
 * the view and its FormBean. The Ref.ObjectRef holders are shared with classes such as
 * IncomeRatioUpdater and PaymentTypeListener, which dereference them with !!, so a field must be
 * bound here before they run. A few keys also store the bean itself or schedule a default value.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.view.View

import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.view.pub.form.FormBean
import com.fennetra.ext.java.delay

import kotlin.jvm.internal.Ref

/**
 * 表单动态生成之后初始化每个表单的字段并处理默认值
 */
class FormFieldBinder(
    private val activity: IncomeAddActivity,
    private val formCarModel: Ref.ObjectRef<FormView?>,
    private val carModelBean: Ref.ObjectRef<FormBean?>,
    private val formVin: Ref.ObjectRef<FormView?>,
    private val formEngineNo: Ref.ObjectRef<FormView?>,
    private val formCarNumber: Ref.ObjectRef<FormView?>,
    private val formKdjOrderNo: Ref.ObjectRef<FormView?>,
    private val formSalesmanPhone: Ref.ObjectRef<FormView?>,
    private val formSalesmanInstitution: Ref.ObjectRef<FormView?>,
    private val formSystemPrice: Ref.ObjectRef<FormView?>,
    private val formEvaluationPrice: Ref.ObjectRef<FormView?>,
    private val formEvalChannel: Ref.ObjectRef<FormView?>,
    private val formCarPrice: Ref.ObjectRef<FormView?>,
    private val formServiceFee: Ref.ObjectRef<FormView?>,
    private val formFeeAmount: Ref.ObjectRef<FormView?>,
    private val formFirstMonthAmount: Ref.ObjectRef<FormView?>,
    private val formMonthsPay: Ref.ObjectRef<FormView?>,
    private val formLoanAmount: Ref.ObjectRef<FormView?>,
    private val formFirstAmount: Ref.ObjectRef<FormView?>,
    private val formInstalmentAmount: Ref.ObjectRef<FormView?>,
    private val formInstalmentRate: Ref.ObjectRef<FormView?>,
    private val periodsBean: Ref.ObjectRef<FormBean?>,
    private val formFirstRate: Ref.ObjectRef<FormView?>,
    private val formIncomeRatio: Ref.ObjectRef<FormView?>,
    private val formOtherMonthsPay: Ref.ObjectRef<FormView?>,
    private val formHomeIncoming: Ref.ObjectRef<FormView?>
) : (View, FormBean) -> Unit {

    // Keys not listed below are ignored. If a listed key comes with a view that is not a FormView,
    // the cast throws ClassCastException.
    override fun invoke(view: View, bean: FormBean) {
        // Each branch overwrites its holder, so if two fields share a key the later one wins.
        // loanPeriods stores only its bean, never its view.
        when (bean.key) {
            "serviceFee" -> formServiceFee.element = view as FormView
            "incomeRatio" -> formIncomeRatio.element = view as FormView
            "firstAmount" -> formFirstAmount.element = view as FormView
            "systemPrice" -> formSystemPrice.element = view as FormView
            "monthsPay" -> formMonthsPay.element = view as FormView
            "salesmanInstitution" -> formSalesmanInstitution.element = view as FormView
            "loanPeriods" -> periodsBean.element = bean
            "carNumber" -> formCarNumber.element = view as FormView
            "otherMonthsPay" -> formOtherMonthsPay.element = view as FormView
            "salesmanPhone" -> formSalesmanPhone.element = view as FormView
            "loanAmount" -> formLoanAmount.element = view as FormView
            "evalChannel" -> formEvalChannel.element = view as FormView
            "instalmentAmount" -> formInstalmentAmount.element = view as FormView
            "carModel" -> {
                formCarModel.element = view as FormView
                // carModel keeps both its view and its bean, each in a separate holder.
                carModelBean.element = bean
            }
            "carPrice" -> formCarPrice.element = view as FormView
            "vin" -> formVin.element = view as FormView
            "instalmentRate" -> formInstalmentRate.element = view as FormView
            "firstRate" -> {
                formFirstRate.element = view as FormView
                //首付比例默认开始比例
                delay(2000L) {
                    // The check runs when the block deferred by delay(2000L) fires, and it reads
                    // the bean's text rather than the view's, so a field that came with its own
                    // value keeps it. downPaymentRatioStart is filled by LoadInfoCallback from the
                    // first downPaymentRatio entry; if that has not happened yet, the field gets
                    // whatever the activity holds at that moment.
                    if (bean.text.isEmpty()) {
                        formFirstRate.element!!.text = activity.downPaymentRatioStart
                    }
                }
            }
            "kdjOrderNo" -> {
                formKdjOrderNo.element = view as FormView
                // Besides the view holder, the kdjOrderNo bean is stored on the activity as
                // kdjBean.
                activity.kdjBean = bean
            }
            "homeIncoming" -> formHomeIncoming.element = view as FormView
            "evaluationPrice" -> formEvaluationPrice.element = view as FormView
            "firstMonthAmount" -> formFirstMonthAmount.element = view as FormView
            "feeAmount" -> formFeeAmount.element = view as FormView
            "engineNo" -> formEngineNo.element = view as FormView
        }
    }
}
