/*
 * Runs a three-step order-editing wizard: a customer form, an order and vehicle form, and a
 * submission page, each held in a non-swipeable ViewPager. onCreate reads the ids from the Intent,
 * builds the pages, then loads the order info and the field lists for the two form fragments. The
 * next button and the back button both dispatch on the current page index to postData0, postData1
 * or post, which validate through the fragment's test call and hand the outcome to a task object.
 * On step two, every changed field arrives in fragment1.onValue, which recomputes down payment,
 * instalment fees, monthly pay and income ratio through form views held in shared Ref boxes.
 * flagKdj keeps the pricing-vehicle selection from being cleared while fields are filled by
 * loading or by copying a selected pricing order.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.ui.dialog.PopupCenterLister
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h1_bigdata.BigDataInfoActivity
import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundInfoActivity
import com.ly.liyu.view.item1_home.h4_income.info.KdjInfoActivity
import com.ly.liyu.view.item1_home.h4_income.post.IncomePostFragment
import com.ly.liyu.view.item1_home.h6_visit.VisitInfoActivity
import com.ly.liyu.view.pub.form.FormBean
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getInt
import com.fennetra.ext.java.getString
import com.fennetra.ext.view.setOnDownListener
import kotlinx.android.synthetic.main.income_add_activity.*
import kotlin.jvm.internal.Ref

class IncomeAddActivity : BaseActivity() {
    /**
     * Both are assigned inside StepItem's init, so they are usable only after initViewPager has
     * run.
     */
    lateinit var fragment0: FormFragment
    lateinit var fragment1: FormFragment
    private lateinit var fragment2: IncomePostFragment

    var isModify = false

    //定价车辆
    var kdjBean: FormBean? = null

    //产品字段类型
    var productFieldType = 0

    //产品ID，
    var productId = "f01d8e0d2ff9436aba911d40f99a8f29"

    //订单ID
    var orderId = "52ead834de994f45a906c15c578b2a22"

    //客户ID
    var customerId = "6a25589357b244b8bbb97028c3c9408a"

    //业务编号
    private var businessCode = "2019EE12170002"

    //最小首付比例
    var downPaymentRatioStart = ""

    //修改时避免初始化KDJ选择时触发清除KDJ
    private var flagKdj = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_add_activity)

        // Each of these extras overwrites the default value of its field.
        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        customerId = intent.getStringExtra("customerId")
        businessCode = intent.getStringExtra("businessCode")
        isModify = intent.getBooleanExtra("isModify", false)
        // Must come before the loads: initViewPager assigns fragment0 and fragment1 and sets
        // fragment1.onValue, which the load callbacks rely on.
        init()
        initViewPager()
        loadInfo()
        loadData0()
        loadData1()
    }

    private fun init() {
        // Hides the keyboard, then submits whichever step is showing.
        buttonNext.setOnClickListener {
            WindowUtil.hideSoft(activity)
            when (viewPager.index) {
                0 -> postData0()
                1 -> postData1()
                2 -> post()
            }
        }
        // The position of each entry decides the branch taken in onSelect.
        val popupLister =
                PopupCenterLister(activity, arrayListOf("征信信息", "大数据信息", "家访信息", "车辆信息"),
                        object : PopupCenterLister.PopupCallback {
                            override fun onSelect(i: Int, bean: SimpleBean) {
                                when (i) {
                                    // Only product field types 1 and 3 open a credit screen; any
                                    // other type does nothing.
                                    0 -> when (productFieldType) {
                                        1 -> startActivity(Intent(activity,
                                                EpdInfoActivity::class.java).putExtra("id",
                                                businessCode))
                                        3 -> startActivity(Intent(activity,
                                                FoundInfoActivity::class.java).putExtra("id",
                                                businessCode))
                                    }
                                    1 -> startActivity(Intent(activity, BigDataInfoActivity::class.java)
                                            .putExtra("customerId", customerId)
                                            .putExtra("businessCode", businessCode))
                                    2 -> startActivity(Intent(activity, VisitInfoActivity::class.java)
                                            .putExtra("id", orderId))
                                    // Elvis binds tighter than the comparison, so a null bean,
                                    // null value or empty value all show the toast.
                                    3 -> if (kdjBean?.value?.length ?: 0 > 0) {
                                        startActivity(Intent(activity, KdjInfoActivity::class.java)
                                                .putExtra("id", kdjBean!!.value))
                                    } else {
                                        toast("请先选择定价车辆")
                                    }
                                }
                            }
                        })
        // Opens the popup anchored at the arrow with no offset.
        imageArrow.setOnDownListener {
            popupLister.show(imageArrow, 0, 0)
        }
    }

    private fun initViewPager() {
        // The index given to each StepItem decides which fragment field it fills.
        val viewPagerItem0 = StepItem(FormFragment::class.java, textStep1, 0)
        val viewPagerItem1 = StepItem(FormFragment::class.java, textStep2, 1)
        // Only the submission page receives the order id as an argument.
        val viewPagerItem2 = StepItem(IncomePostFragment::class.java, textStep3, 2).addArg("orderId", orderId)
        viewPager.init(supportFragmentManager, *arrayOf(viewPagerItem0, viewPagerItem1, viewPagerItem2))
        // The user can neither tap nor swipe between steps, so the page changes only from code.
        viewPager.setCanClick(false)
        viewPager.setCanMove(false)

        //第二页
        val formSalesmanPhone = Ref.ObjectRef<FormView?>()
        val formSalesmanInstitution = Ref.ObjectRef<FormView?>()
        val formCarModel = Ref.ObjectRef<FormView?>()
        val carModelBean = Ref.ObjectRef<FormBean?>()
        val formSystemPrice = Ref.ObjectRef<FormView?>()
        val formCarPrice = Ref.ObjectRef<FormView?>()
        val formVin = Ref.ObjectRef<FormView?>()
        val formEngineNo = Ref.ObjectRef<FormView?>()
        val formCarNumber = Ref.ObjectRef<FormView?>()
        val formKdjOrderNo = Ref.ObjectRef<FormView?>()
        val formEvaluationPrice = Ref.ObjectRef<FormView?>()
        val formEvalChannel = Ref.ObjectRef<FormView?>()
        val formFirstRate = Ref.ObjectRef<FormView?>()
        val formFirstAmount = Ref.ObjectRef<FormView?>()
        val formInstalmentAmount = Ref.ObjectRef<FormView?>()
        val formInstalmentRate = Ref.ObjectRef<FormView?>()
        val periodsBean = Ref.ObjectRef<FormBean?>()
        val formServiceFee = Ref.ObjectRef<FormView?>()
        val formFeeAmount = Ref.ObjectRef<FormView?>()
        val formFirstMonthAmount = Ref.ObjectRef<FormView?>()
        val formMonthsPay = Ref.ObjectRef<FormView?>()
        val formLoanAmount = Ref.ObjectRef<FormView?>()
        val formHomeIncoming = Ref.ObjectRef<FormView?>()
        val formOtherMonthsPay = Ref.ObjectRef<FormView?>()
        val formIncomeRatio = Ref.ObjectRef<FormView?>()
        //避免计算中的赋值再次触发计算
        val isSetCarPrice = Ref.BooleanRef()
        // Called with 1 when car price or down-payment ratio changes, 2 when the down-payment
        // amount changes and 3 when the instalment amount changes.
        val calculate1 = PaymentTypeListener(isSetCarPrice, formCarPrice, formFirstRate, formFirstAmount, formInstalmentAmount)
        val calculate3 = IncomeRatioUpdater(formHomeIncoming, formMonthsPay, formOtherMonthsPay, formIncomeRatio)
        // With flag true it only fills the instalment rate with the period's starting rate and
        // returns; otherwise it recomputes the fee fields.
        fun calculate2(flag: Boolean = false) {
            try {
                // A missing period bean, an unparsable period or a period with no rateList entry
                // throws here and falls into the catch.
                val periods = getInt(periodsBean.element!!.value)
                val rateBean = rateList.filter { it.period == periods }[0]
                //初始化就赋值，不需要计算
                if (flag) {
                    formInstalmentRate.element!!.setText(getString(rateBean.startRate))
                    return
                }
                val feeRate = rateBean.feeRate
                val instalmentRate = getDouble(formInstalmentRate.element!!.text.toString())
                val instalmentAmount = getDouble(formInstalmentAmount.element!!.text.toString())
                // Example: amount 100000, rate 10, feeRate 4 gives serviceFee (10-4)/100*100000 =
                // 6000, feeAmount 4000, totalFeeAmount 6000*4/100 = 240 and loanAmount 106000.
                val serviceFee = ((instalmentRate - feeRate) / 100 * instalmentAmount).toInt()
                val feeAmount = (instalmentAmount * feeRate / 100)
                val totalFeeAmount = (serviceFee * feeRate / 100)
                val loanAmount = instalmentAmount + serviceFee
                val monthsPay: Int
                val firstMonthAmount: Double
                // Type 1 truncates four parts separately and the other types truncate two sums, so
                // type 1 can come out a few units lower. With 12 periods both give 8333+333+500+20
                // and 8833+353, that is 9186.
                if (productFieldType == 1) {
                    monthsPay =
                            (instalmentAmount / periods).toInt() + (feeAmount / periods).toInt() + serviceFee / periods + (totalFeeAmount / periods).toInt()
                    firstMonthAmount =
                             instalmentAmount + feeAmount + serviceFee + totalFeeAmount
                } else {
                    monthsPay =
                            ((instalmentAmount + serviceFee) / periods).toInt() + ((feeAmount + totalFeeAmount) / periods).toInt()
                    firstMonthAmount = instalmentAmount + feeAmount + serviceFee + totalFeeAmount
                }
                //最后给第一期减去差价
                val restAmount = firstMonthAmount - (periods - 1) * monthsPay

                formServiceFee.element?.setText(serviceFee.toString())
                formFeeAmount.element?.setText(getString(feeAmount))
                formFirstMonthAmount.element?.setText(getString(restAmount))
                formMonthsPay.element?.setText(monthsPay.toString())
                formLoanAmount.element?.setText(getString(loanAmount))
            } catch (e: Exception) {
                // Any failure empties all five output fields instead of leaving stale numbers.
                LogUtil.e(e)
                formServiceFee.element?.setText(""); formFeeAmount.element?.setText(""); formFirstMonthAmount.element?.setText("");formMonthsPay.element?.setText("");formLoanAmount.element?.setText("")
            }
            // Runs after both success and failure because the income ratio depends on the monthly
            // pay just written.
            calculate3()
        }

        //记录各个表单项，供计算和赋值使用
        fragment1.onFilter = FormFieldBinder(this, formCarModel, carModelBean, formVin, formEngineNo, formCarNumber,
                formKdjOrderNo, formSalesmanPhone, formSalesmanInstitution, formSystemPrice, formEvaluationPrice,
                formEvalChannel, formCarPrice, formServiceFee, formFeeAmount, formFirstMonthAmount, formMonthsPay,
                formLoanAmount, formFirstAmount, formInstalmentAmount, formInstalmentRate, periodsBean, formFirstRate,
                formIncomeRatio, formOtherMonthsPay, formHomeIncoming)

        // Changing any vehicle detail makes the chosen pricing order stale, so its number and bean
        // value are emptied unless flagKdj is set.
        val clearKdj = {
            if (!flagKdj) {
                formKdjOrderNo.element?.setText("")
                kdjBean?.value = ""
            }
        }

        // Handles each changed field of step two; a KDJSelect field is recorded before the key is
        // checked.
        fragment1.onValue = {
            if (it.formType == "KDJSelect") kdjBean = it
            when (it.key) {
                "carModel" -> {
                    if (it.resultData != null) {
                        // The selected model's price fills the system price, and the pricing order
                        // is dropped.
                        formSystemPrice.element?.setText(getString(it.resultData!!.optDouble("price")))
                        clearKdj()
                    }
                }
                "salesmanName" -> {
                    if (it.resultData != null) {
                        formSalesmanPhone.element?.setText(it.resultData!!.optString("phone"))
                        formSalesmanInstitution.element?.setText(it.resultData!!.optString("institutionName"))
                    }
                }
                "carPrice" -> {
                    // A new car price recomputes the down payment and makes the pricing order
                    // stale.
                    calculate1(1); clearKdj()
                }
                "firstRate" -> calculate1(1)//车价和首付比例改变
                "firstAmount" -> calculate1(2)//首付款改变
                "instalmentAmount" -> {
                    // The instalment amount feeds both the down-payment split and the fee
                    // calculation.
                    calculate1(3); calculate2()
                }//分期金额改变
                "vin" -> clearKdj()
                "engineNo" -> clearKdj()
                "carNumber" -> clearKdj()
                "evaluationPrice" -> clearKdj()
                "kdjOrderNo" -> {
                    if (it.resultData != null) {
                        kdjBean = it
                        //下面很多赋值会触发清除KDJ操作
                        flagKdj = true
                        // The evalPrice is multiplied by 10000 before it fills both the evaluation
                        // price and the car price.
                        formEvaluationPrice.element?.setText(getString(it.resultData!!.optDouble("evalPrice") * 10000))
                        formCarModel.element?.setText(it.resultData!!.optString("modelName"))
                        carModelBean.element?.value = it.resultData!!.optString("carModel")
                        formCarPrice.element?.setText(getString(it.resultData!!.optDouble("evalPrice") * 10000))
                        formSystemPrice.element?.setText(getString(it.resultData!!.optDouble("modelPrice")))
                        formEvalChannel.element?.setText(it.resultData!!.optString("evalChannel"))
                        formVin.element?.setText(it.resultData!!.optString("vin"))
                        formEngineNo.element?.setText(it.resultData!!.optString("engineNo"))
                        formCarNumber.element?.setText(it.resultData!!.optString("carNumber"))
                        // Lowered again so that later manual edits clear the pricing order.
                        flagKdj = false
                    }
                }
                "instalmentRate" -> calculate2()
                "loanPeriods" -> calculate2(true)
                "otherMonthsPay" -> calculate3()
                "homeIncoming" -> calculate3()
            }
        }
    }

    /**
     * 加载订单修改信息
     */
    private fun loadInfo() {
        // A successful response is handled by LoadInfoCallback.
        httpPost("/system/order/getOrderInfoById")
                .param("orderId", orderId)
                .param("type", "orderModificationInfo")
                .okBean(LoadInfoCallback(this))
                .error(object : StringCallBack {
                    override fun logic(s: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
    }

    /**
     * 加载客户的字段数据
     */
    private fun loadData0() {
        // Only this load shows the progress dialog; it is cancelled on error and after every
        // response.
        getProgress().show()
        httpPost("/system/order/getCustomerFields")
                .param("productId", productId)
                .param("orderId", orderId)
                .param("isApp", 1)
                .error(object : StringCallBack {
                    override fun logic(s: String) {
                        getProgress().cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // Builds step one's form from the returned fieldList.
                            fragment0.init(bean.getArray("fieldList"))
                        } else {
                            toast(bean.msg)
                        }
                        getProgress().cancel()
                    }
                })
    }

    /**
     * 加载订单的字段数据
     */
    private fun loadData1() {
        httpPost("/system/order/getOrderFields")
                .param("productId", productId)
                .param("orderId", orderId)
                .param("isApp", 1)
                .error(object : StringCallBack {
                    override fun logic(s: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            LogUtil.df(bean.data.toString(2))
                            // Building step two's form can fire onValue for its initial values, so
                            // clearing stays disabled until init returns.
                            fragment1.init(bean.getArray("fieldList"))
                            flagKdj = false
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }


    /**
     * 1.1 提交
     */
    private fun postData0(isSave: Boolean = false) {
        // isSave is true only when called from the back-press dialog; PostData0Task receives it
        // with the activity.
        fragment0.test(isSave, ok = PostData0Task(this, isSave))
    }

    /**
     * 1.2 提交
     */
    private fun postData1(isSave: Boolean = false) {
        // Validates step two the same way, passing the save flag to PostData1Task.
        fragment1.test(isSave, ok = PostData1Task(this, isSave))
    }

    /**
     * 1.3 提交
     */
    private fun post(isSave: Boolean = false) {
        // Validates the submission page and passes the save flag to PostCommitTask.
        fragment2.test(isSave, PostCommitTask(this, isSave))
    }

    /**
     * Step one is always highlighted; steps two and three turn primary once the index reaches
     * them. For i = 1, step two is primary and step three stays gray.
     */
    private fun selectStep(i: Int) {
        val grayColor = ColorUtil.getColor(this, R.color.grayColor)
        val primaryColor = ColorUtil.getColor(this, R.color.colorPrimary)
        number2.setImageResource(if (i > 0) R.mipmap.number_2 else R.mipmap.number_2_gray)
        line2.setBackgroundResource(if (i > 0) R.color.colorPrimary else R.color.hintColor)
        textStep2.setTextColor(if (i > 0) primaryColor else grayColor)
        number3.setImageResource(if (i > 1) R.mipmap.number_3 else R.mipmap.number_3_gray)
        line3.setBackgroundResource(if (i > 1) R.color.colorPrimary else R.color.hintColor)
        textStep3.setTextColor(if (i > 1) primaryColor else grayColor)
    }

    /**
     * Creates its fragment, stores it in the activity field matching i and highlights the steps
     * when its page is selected.
     */
    inner class StepItem(clas: Class<*>, view: View, private val i: Int) : ViewPagerItem() {
        init {
            this.view = view
            initFragment(clas)//fragment创建
            when (i) {
                0 -> fragment0 = this.fragment as FormFragment
                1 -> fragment1 = this.fragment as FormFragment
                2 -> fragment2 = this.fragment as IncomePostFragment
            }
        }

        override fun selectIn() {
            selectStep(i)
        }

        override fun selectMove() {

        }
    }

    /**
     * Steps one and two ask to save only when their form was modified, otherwise they close; the
     * submission page always asks.
     */
    override fun onBackPressed() {
        when (viewPager.index) {
            0 -> {
                if (fragment0.isModify)
                    saveDialog { postData0(true) }
                else finish()
            }
            1 -> {
                if (fragment1.isModify)
                    saveDialog { postData1(true) }
                else finish()
            }
            2 -> saveDialog { post(true) }
        }
    }

    /**
     * Choosing cancel closes without saving; choosing ok runs the given save call.
     */
    private fun saveDialog(ok: () -> Unit) {
        UIDialog.show(activity, "是否保存本次编辑的信息？",
                object : UIDialog.CallBack {
                    override fun ok() {
                        ok.invoke()
                    }

                    override fun cancel() {
                        finish()
                    }
                })
    }

    /**
     * calculate2 uses the first entry whose period equals the selected number of periods.
     */
    var rateList = ArrayList<RateBean>()
}
