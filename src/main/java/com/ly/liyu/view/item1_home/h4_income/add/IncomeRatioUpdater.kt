/*
 * Recomputes the income-ratio field as the percentage of household income taken by the monthly
 * repayment plus other monthly repayments. It reads and writes the FormView holders that
 * FormFieldBinder fills.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.ui.form.FormView
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.safe

import kotlin.jvm.internal.Ref

/**
 * 更新收入占比
 */
class IncomeRatioUpdater(
    private val formHomeIncoming: Ref.ObjectRef<FormView?>,
    private val formMonthsPay: Ref.ObjectRef<FormView?>,
    private val formOtherMonthsPay: Ref.ObjectRef<FormView?>,
    private val formIncomeRatio: Ref.ObjectRef<FormView?>
) : () -> Unit {

    override fun invoke() {
        safe {
            if (formHomeIncoming.element!!.text.isNotEmpty()) {
                val pay1 = formMonthsPay.element!!.text.getDouble()//月还
                val pay2 = formOtherMonthsPay.element!!.text.getDouble()//其他月还
                val income = formHomeIncoming.element!!.text.getDouble()//家庭收入
                // Example: 3000 monthly pay plus 1000 other pay on 20000 income gives 4000 / 20000
                // * 100 = 20.
                var ratio = (pay1 + pay2) / income * 100
                // Zero income would make the division Infinity or NaN, so the field is blanked
                // instead.
                formIncomeRatio.element?.text = if (income == 0.0) "" else ratio.getString()
            } else {
                formIncomeRatio.element?.text = ""
            }
        }
    }
}
