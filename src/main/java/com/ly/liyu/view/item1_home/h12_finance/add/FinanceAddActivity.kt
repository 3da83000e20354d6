/*
 * Runs a three-step financing order wizard: a customer form, an order form with live loan
 * arithmetic, and a final posting step, all held in a pager that cannot be swiped or tapped.
 * onCreate reads the ids from the intent, wires the next button and the info popup, and builds the
 * pager, whose StepItems assign the three fragment fields. It then requests order info and the
 * customer field list. Each field list is an asset JSON template merged with server data, and a
 * successful customer load goes on to load the order data. The next button and the back key both
 * dispatch on the current pager index.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.ui.dialog.PopupCenterLister
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h12_finance.info.KdjFinanceInfoActivity
import com.ly.liyu.view.item1_home.h12_finance.post.FinancePostFragment
import com.ly.liyu.view.item1_home.h1_bigdata.BigDataInfoActivity
import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundInfoActivity
import com.ly.liyu.view.item1_home.h6_visit.VisitInfoActivity
import com.ly.liyu.view.pub.form.FormBean
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.getDouble
import com.fennetra.ext.java.getInt
import com.fennetra.ext.java.getString
import com.fennetra.ext.java.forEachReverse
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.json.Json

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlin.io.readText
import kotlin.jvm.internal.Ref
import kotlin.text.startsWith

import kotlinx.android.synthetic.main.finance_add_activity.*

import org.json.JSONException

/**
 * Holds the ids, payee limits and form state that the step fragments and the FinanceAdd* callbacks
 * read and write through this activity.
 */
class FinanceAddActivity : BaseActivity() {

    /**
     * Set only inside StepItem's init, which runs while initViewPager builds its arguments, so any
     * use before initViewPager throws for an uninitialized lateinit.
     */
    lateinit var fragment0: FormFragment
    lateinit var fragment1: FormFragment
    lateinit var fragment2: FinancePostFragment
    val TAG = "FinanceAddActivity"
    /**
     * Read by the popup, where 1 and 3 choose the credit screen, and by periodsChanged, where 1
     * chooses the per-component truncation formula.
     */
    var productFieldType: Int = 0
    /**
     * These defaults are overwritten in onCreate by the intent extras of the same names.
     */
    var productId = "f01d8e0d2ff9436aba911d40f99a8f29"
    var orderId = "52ead834de994f45a906c15c578b2a22"
    var customerId = "6a25589357b244b8bbb97028c3c9408a"
    private var businessCode = "2019EE12170002"
    var isModify: Boolean = false
    var lonBnkNm = ""
    /**
     * Filled from the getSxc response and handed to ReplaceScxDataAction when the order template
     * is merged.
     */
    private var isSxfRollback = ""
    var receiveDt: Int = 0
    var downPaymentRatioStart = ""
    /**
     * Stays true until the first order form load completes, and while it is true kdjReset does
     * nothing, so the pricing vehicle is never cleared before then.
     */
    private var flagKdj = true//是否是可修改的定价车辆
    /**
     * Holds the last value bean reported for kdjOrderNo, and its value is the id that popup entry
     * 3 opens.
     */
    private var kdjBean: FormBean? = null
    /**
     * Searched by period in periodsChanged; an empty list or a missing period makes the lookup
     * throw, and that is caught there.
     */
    var rateList = ArrayList<RateFinanceBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finance_add_activity)
        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        customerId = intent.getStringExtra("customerId")
        businessCode = intent.getStringExtra("businessCode")
        isModify = intent.getBooleanExtra("isModify", false)
        init()
        // Must come before loadData0, because loadData0's callback calls fragment0.init on the
        // lateinit field assigned here.
        initViewPager()
        loadInfo()
        loadData0()
    }

    private fun init() {
        // Submits whichever page is showing after hiding the keyboard; an index outside 0..2 does
        // nothing.
        buttonNext.setOnClickListener {
            WindowUtil.hideSoft(activity)
            when (viewPager.index) {
                0 -> postData0()
                1 -> postData1()
                2 -> post()
            }
        }

        // The four labels are credit, big data, home visit and vehicle info, and their list
        // positions are the indexes the when below switches on.
        val lister = PopupCenterLister(
            activity,
            arrayListOf("征信信息", "大数据信息", "家访信息", "车辆信息"),
            object : PopupCenterLister.PopupCallback {
                override fun onSelect(i: Int, bean: SimpleBean) {
                    when (i) {
                        0 -> {
                            // Any productFieldType other than 1 or 3 opens nothing for credit
                            // info.
                            when (productFieldType) {
                                1 -> startActivity(Intent(activity, EpdInfoActivity::class.java).putExtra("id", businessCode)
                                )
                                3 -> startActivity(Intent(activity, FoundInfoActivity::class.java).putExtra("id", businessCode)
                                )
                            }
                        }
                        // The big data screen gets both customerId and businessCode, unlike the
                        // other screens, which take a single id.
                        1 -> startActivity(Intent(activity, BigDataInfoActivity::class.java).putExtra(
                            "customerId",
                            customerId
                        ).putExtra("businessCode", businessCode)
                        )
                        2 -> startActivity(Intent(activity, VisitInfoActivity::class.java).putExtra("id", orderId)
                        )
                        // Needs a non-empty pricing vehicle value, and after kdjReset clears it
                        // the user is told to pick a vehicle again.
                        3 -> if (kdjBean != null && kdjBean!!.value.isNotEmpty()) {
                            startActivity(Intent(activity, KdjFinanceInfoActivity::class.java).putExtra("id", kdjBean!!.value)
                            )
                        } else {
                            toast("请先选择定价车辆")
                        }
                    }
                }
            })

        imageArrow.setOnDownListener {
            lister.show(
                imageArrow,
                0,
                0
            )
        }

    }

    /**
     * Builds the three steps; the third fragment also gets orderId and businessCode as arguments.
     */
    private fun initViewPager() {
        viewPager.init(
            supportFragmentManager,
            StepItem(FormFragment::class.java, textStep1, 0),
            StepItem(FormFragment::class.java, textStep2, 1),
            StepItem(FinancePostFragment::class.java, textStep3, 2)
                .addArg("orderId", orderId)
                .addArg("businessCode", businessCode)
        )
        // With clicking and swiping both off, pages change only through the code paths behind the
        // next button.
        viewPager.setCanClick(false)
        viewPager.setCanMove(false)

        // ObjectRef holders are shared with FinanceAddRateLinker and FinanceAddIncomeRatio, so
        // views that onFilter records later are seen by them; the plain vars are read only by the
        // local functions here.
        val formCarPrice = Ref.ObjectRef<FormView?>()
        var formKdjOrderNo: FormView? = null// 定价车辆id
        val formDownPayment = Ref.ObjectRef<FormView?>()
        val formDownPaymentRatio = Ref.ObjectRef<FormView?>()
        val formInstalmentAmount = Ref.ObjectRef<FormView?>() //申请本金
        var formInstalmentRate: FormView? = null //申请期数费率
        var periodsBean: FormBean? = null //periods
        var formServiceFee: FormView? = null //服务费
        var formFeeAmount: FormView? = null//费用总金额
        var formFirstMonthAmount: FormView? = null//首扣金额
        val formMonthsPay = Ref.ObjectRef<FormView?>() //首扣扣款次数
        var formLoanAmount: FormView? = null//融资总额((申请本金+服务费))
        var formRepayPerPeriod: FormView? = null
        var formRepayTotal: FormView? = null
        var formRepayPeriods: FormView? = null
        val formHomeIncoming = Ref.ObjectRef<FormView?>()
        val formOtherMonthsPay = Ref.ObjectRef<FormView?>()
        val formIncomeRatio = Ref.ObjectRef<FormView?>()
        // 车价、首付比例、首付金额、贷款额联动
        val rateLinker = FinanceAddRateLinker(Ref.BooleanRef(), formCarPrice, formDownPaymentRatio, formDownPayment, formInstalmentAmount)
        // Called again whenever monthsPay, homeIncoming or otherMonthsPay reports a value.
        val incomeRatio = FinanceAddIncomeRatio(formHomeIncoming, formMonthsPay, formOtherMonthsPay, formIncomeRatio)

        // Total repayment is periods times the monthly payment, e.g. 12 × 3000 = 36000; a missing
        // view or unreadable text counts as 0.
        fun calculate3() {
            val repayPeriods = formRepayPeriods?.text?.getInt() ?: 0
            val monthsPay = formMonthsPay.element?.text?.getDouble() ?: 0.0
            formRepayTotal?.setText((repayPeriods * monthsPay).getString())
            formRepayPerPeriod?.setText(monthsPay.getString())
        }

        // With change true, as on a term change, it only writes the term's start rate into the
        // rate field and returns without computing fees.
        fun periodsChanged(change: Boolean = false) {
            try {
                val periods = periodsBean!!.value.getInt()
                // Takes the first rate entry whose period equals the chosen term; no match throws,
                // and the catch below blanks the outputs.
                val rate = rateList.filter { it.period == periods }[0]
                if (change) { //使用起始费率
                    formInstalmentRate!!.setText(rate.startRate.getString())
                    return
                }
                val feeRate = rate.feeRate
                val instalmentRate = formInstalmentRate!!.text.getDouble()
                val instalmentAmount = formInstalmentAmount.element!!.text.getDouble()
                //服务费
                val serviceFee = ((instalmentRate - feeRate) / 100 * instalmentAmount).toInt()
                val feeAmount: Double
                val monthsPay: Int
                val firstMonthAmount: Double
                // Both branches let the first month absorb the remainder, so first + (periods − 1)
                // × monthly equals the total. With principal 100000, feeRate 6, fee 4000 and 12
                // periods: feeAmount 6000, charge 240, monthly 9186, first 110240 − 11 × 9186 =
                // 9194.
                if (productFieldType == 1) {
                    feeAmount = instalmentAmount * feeRate / 100
                    val serviceFeeCharge = feeRate * serviceFee / 100
                    // Type 1 truncates each of the four parts per period on its own, and
                    // serviceFee / periods is integer division.
                    monthsPay = (instalmentAmount / periods).toInt() + (feeAmount / periods).toInt() +
                            serviceFee / periods + (serviceFeeCharge / periods).toInt()
                    firstMonthAmount = instalmentAmount + feeAmount + serviceFee + serviceFeeCharge - (periods - 1) * monthsPay
                } else {
                    feeAmount = instalmentAmount * feeRate / 100
                    val serviceFeeCharge = feeRate * serviceFee / 100
                    // Here principal and service fee are summed before dividing, and so are the
                    // two fees, so this branch truncates fewer times than the type 1 branch.
                    monthsPay = ((instalmentAmount + serviceFee) / periods).toInt() +
                            ((feeAmount + serviceFeeCharge) / periods).toInt()
                    firstMonthAmount = instalmentAmount + feeAmount + serviceFee + serviceFeeCharge - (periods - 1) * monthsPay
                }
                //融资总额
                val loanSum = instalmentAmount + serviceFee
                formServiceFee?.setText(serviceFee.toString())
                formFeeAmount?.setText(feeAmount.getString())
                formFirstMonthAmount?.setText(firstMonthAmount.getString())
                formMonthsPay.element?.setText(monthsPay.toString())
                formLoanAmount?.setText(loanSum.getString())
            } catch (e: Exception) {
                LogUtil.e(e)
                formServiceFee?.setText("")
                formFeeAmount?.setText("")
                formFirstMonthAmount?.setText("")
                formMonthsPay.element?.setText("")
                formLoanAmount?.setText("")
            }
            // Runs on both paths, so the repayment totals follow either the new monthly payment or
            // a blank one.
            calculate3()

        }
        // Only after the order form has loaded, a new car price clears the chosen pricing vehicle,
        // both its field and the held bean value.
        fun kdjReset() {
            if (flagKdj) return
            formKdjOrderNo?.setText("")
            kdjBean?.value = ""
        }

        //记录各个表单项，供计算和赋值使用
        fragment1.onFilter = { view, bean ->
            when (bean.key) {
                "carPrice" -> formCarPrice.element = view as FormView
                "kdjOrderNo" -> formKdjOrderNo = view as FormView
                "downPayMent" -> formDownPayment.element = view as FormView
                "downPaymentRatio" -> formDownPaymentRatio.element = view as FormView
                "carLoanAmount" -> formInstalmentAmount.element = view as FormView
                "instalmentRate" -> formInstalmentRate = view as FormView
                "lonTerm" -> periodsBean = bean
                "serviceFee" -> formServiceFee = view as FormView
                "feeAmount" -> formFeeAmount = view as FormView
                "firstMonthAmount" -> formFirstMonthAmount = view as FormView
                "monthsPay" -> formMonthsPay.element = view as FormView
                "financingTotal" -> formLoanAmount = view as FormView
                "homeIncoming" -> formHomeIncoming.element = view as FormView
                "otherMonthsPay" -> formOtherMonthsPay.element = view as FormView
                "incomeRatio" -> formIncomeRatio.element = view as FormView
            }
        }
        // The number passed to rateLinker depends on which field changed, with car price and ratio
        // sharing 1; a principal change also recomputes fees, and a term change resets to the
        // start rate.
        fragment1.onValue = {
            when (it.key) {
                "carPrice" -> { rateLinker(1); kdjReset() }
                "downPaymentRatio" -> rateLinker(1)
                "downPayMent" -> rateLinker(2)
                "carLoanAmount" -> { rateLinker(3); periodsChanged() }
                "instalmentRate" -> periodsChanged()
                "lonTerm" -> periodsChanged(true)
                "monthsPay", "homeIncoming", "otherMonthsPay" -> incomeRatio()
                "kdjOrderNo" -> kdjBean = it
            }
        }
    }

    /**
     * Filled by loadPayeeInfo and passed to fragment1.test when the order step is submitted.
     */
    private var financingLowLimit:Float=0f
    private var financingSurchargeRateLimit:Float=0f
    private var financingUpperLimit:Float=0f
    /**
     * Raw getSxc response text, kept as the source for the bean that is merged into the order
     * template.
     */
    private var loanAllInfo = ""
    /**
     * A successful response is handled by FinanceAddLoadInfoCallback with this activity; a failure
     * only shows a toast.
     */
    private fun loadInfo() {
        httpPost("/system/financing/getOrderInfoById")
            .param("orderId", orderId)
            .param("type", "orderModificationInfo")
            .okBean(FinanceAddLoadInfoCallback(this))
            .error { toast("网络连接失败，请检查网络") }
    }

    /**
     * On success, the customer form is built from the merged template and the order data then
     * loads without its own progress dialog.
     */
    private fun loadData0() {
        progress.show()
        httpPost("/system/order/getCustomerFields")
            .param("productId", productId)
            .param("orderId", orderId)
            .param("isApp", 1)
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                progress.cancel()
                if (it.success) {
                    val bb = replaceData(it, "finance_custom.json")
                    fragment0.init(bb.getArray("fieldList"))
                    loadData1(false)
                } else toast(it.msg)
            }
    }

    /**
     * Walks the template's fieldList in reverse, applying ReplaceDataAction with the server bean,
     * and returns the template bean, not netBean.
     */
    private fun replaceData(netBean: NetBean, jsonFileName: String): NetBean {
        val bb = readAssetsAndReplaceItem(jsonFileName)
        bb.getArray("fieldList").forEachReverse(ReplaceDataAction(this, netBean))
        LogUtil.df(bb.data.toString(2))
        return bb
    }

    /**
     * If reading fails with an IOException, the result is a bean with code 200 but no fieldList;
     * the finally block closes the reader on both paths, including after the try's return.
     */
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        val bf = BufferedReader(InputStreamReader(assets.open(fileName)))
        try {
            return NetBean(bf.readText())
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            bf.close()
        }
        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")
    }


    /**
     * Entries are checked in order and each entry's fieldData from last to first, so the last
     * matching item in the first matching entry wins; no match gives an empty Json.
     */
    internal fun getNetBeanItem(formName: String, netBean: NetBean): Json {
        val fieldList = netBean.getArray("fieldList")
        for (i in 0 until fieldList.length()) {
            val fieldDataList = (fieldList.get(i) as Json).optArray("fieldData")
            for (index in fieldDataList.length() downTo 1) {
                val item = fieldDataList.get(index - 1) as Json
                if (item.optString("formName").compareTo(formName) == 0) return item
            }
        }
        return Json()
    }


    /**
     * Maps form names onto response keys, and any unlisted name, such as lonBnkNm, is looked up
     * unchanged among the response's top-level fields.
     */
    internal fun queryScxDataItem(formName: String, netBean: NetBean): String {
        var newFormName = formName
        when (formName) {
            "contactNameOne" -> newFormName = "buyerEmergencyNm"
            "contactPhoneOne" -> newFormName = "buyerEmergencyPhone"
            "spousename" -> newFormName = "buyerSpouseNm"
            "spouseidNumber" -> newFormName = "buyerSpouseIdCard"
            "spousemobilePhone" -> newFormName = "buyerSpousePhone"
            "customerName" -> newFormName = "buyerNm"
            "certificateNumber" -> newFormName = "buyerIdCard"
            "maritalStatus" -> newFormName = "buyerMaritalSts"
            "mobile" -> newFormName = "buyerPhone"
            "education" -> newFormName = "buyerEducation"
            "correspondenceDetailAddress" -> newFormName = "buyerLiveAddress"
            "censusRegisterDetail" -> newFormName = "buyerAddress"
            "salesmanName" -> newFormName = "salesmanNm"
            "vehicleBrand" -> newFormName = "carBrand"
            "carPrice" -> newFormName = "vehiclePrice"
            "carComposion" -> newFormName = "carComposion"
            "downPayMent" -> newFormName = "downPayment"
            "lonAplAmt" -> newFormName = "lonAplAmt"  //融资金额
            "lonTerm" -> newFormName = "lonTerm" //申请期数
            "bankOrderNo" -> newFormName = "bankOrderNo"  //银行订单号
            "orderTypeAdvance" -> newFormName = "orderType"
            "creditorName" -> newFormName  = "creditorName" //关系人姓名
            "actNo" -> newFormName  = "actNo" //账户号码
            "actType" -> newFormName  = "actType"//账户类型
            "bnkNm" -> newFormName  = "bnkNm"//开户银行name
            "bnkCd" -> newFormName  = "bnkCd"//开户银行id
            "lbnkNo" -> newFormName  = "lbnkNo"//开户银行支行
            "isSxfRollback" ->newFormName = "isSxfRollback"//二分期是否回调成功
        }
        return netBean.data.optString(newFormName)
    }

    fun formatDate(date: Date): String {
        val s = SimpleDateFormat("yyyy-MM-dd")
        return (s.format(date))
    }
    /**
     * Expects the compact 8-digit year-month-day form; text that SimpleDateFormat cannot parse
     * throws ParseException.
     */
    fun  convertDate( dateString: String): Date {
        val s = SimpleDateFormat("yyyyMMdd")
        return s.parse(dateString)
    }


    /**
     * Produces the same 8-digit form that convertDate reads.
     */
    fun  formatDate2( date: Date): String {
        val s = SimpleDateFormat("yyyyMMdd")
        return s.format(date)
    }

    /**
     * Works like replaceData, except that ReplaceScxDataAction also receives the rollback flag.
     */
    private fun replaceScxData(netBean: NetBean, isSxfRollback: String, fileName: String): NetBean {
        val bb = readAssetsAndReplaceItem(fileName)
        bb.getArray("fieldList").forEachReverse(ReplaceScxDataAction(this, isSxfRollback, netBean))
        LogUtil.df(bb.data.toString(2))
        return bb
    }

    /**
     * The busiCode is always sent with a DZ prefix: "123" is sent as "DZ123", and "DZ123" is sent
     * unchanged.
     */
    private fun loadData1(showProgress: Boolean) {
        if (showProgress) progress.show()
        val bcode = if (businessCode.startsWith("DZ")) businessCode else "DZ" + businessCode
        httpPost("/system/financing/getSxc")

            .param("busiCode", bcode)
            .param("isApp", 1)
            .error { if (showProgress) progress.cancel();toast("网络连接失败，请检查网络") }
            .okBean {
                if (it.success) {
                    loanAllInfo = it.jsonString
                    val address = queryScxDataItem("censusRegisterDetail", it)
                    if (address.isNotEmpty()) {
                        fragment0.updateAddress(address)
                    }
                    lonBnkNm = queryScxDataItem("lonBnkNm", it)
                    isSxfRollback = queryScxDataItem("isSxfRollback", it)
                    val json = Json(it.jsonString)
                    // Builds a fresh bean from the saved text, fills in defaults, and gives the
                    // merged copy to the order form.
                    val bn = NetBean(loanAllInfo);
                    // An empty account type defaults to "00".
                    if (bn.data.optString("actTyp").isEmpty()) {
                        bn.data.put("actTyp", "00")
                    }
                    if (businessCode.startsWith("DZ")) {
                        bn.data.put("busiCode", businessCode)
                    } else {
                        bn.data.put("busiCode", "DZ" + businessCode)
                    }
                    // busiJjCode is the code without DZ: "DZ123" and "123" both give "123".
                    if (businessCode.startsWith("DZ")) {
                        bn.data.put("busiJjCode", businessCode.substring(2))
                    } else {
                        bn.data.put("busiJjCode", businessCode)
                    }
                    val replaceData = replaceScxData(bn, isSxfRollback, "finance_order.json")
                    fragment1.init(replaceData.getArray("fieldList"))

                    // Cleared only after fragment1.init, so carPrice changes reported during that
                    // init leave the pricing vehicle alone.
                    flagKdj = false
                } else toast(it.msg)
                // Runs after both the success and the error-message branches, so a progress dialog
                // shown at the start is dismissed either way.
                if (showProgress) progress.cancel()
            }
    }
    /**
     * Success here is judged by code == 0; the balance, receive day and three limits are stored,
     * and then the order data reloads with progress shown.
     */
    internal fun loadPayeeInfo() {

        httpPost("/system/organizationInfo/selOrganizationInfo")
            .param("isApp", 1)
            .error { toast("网络连接失败，请检查网络") }
            .okBean {
                if (it.code == 0) {
                    balance = Json(it.jsonString).optDouble("balance").toFloat()
                    receiveDt = Json(it.jsonString).optInt("receiveDt")
                    financingLowLimit = Json(it.jsonString).optDouble("financingLowLimit").toFloat()
                    financingUpperLimit = Json(it.jsonString).optDouble("financingUpperLimit").toFloat()
                    financingSurchargeRateLimit = Json(it.jsonString).optDouble("financingSurchargeRateLimit").toFloat()
                    loadData1(true)
                } else {
                    toast(it.msg)
                }
            }
    }
    /**
     * The next button uses the default false, and the back-key save dialog passes true.
     */
    private fun postData0(isSave: Boolean = false) {
        // Sends the customer step: a save closes the screen, otherwise the order step opens with the payee limits.
        fragment0.test(isSave, ok = FinanceAddPostData0Action(this, isSave))
    }
    /**
     * Copies each top-level key into a HashMap with the values left as they are; a JSONException
     * returns null.
     */
    fun getMap(jsonObject: Json): HashMap<String, Any>? {
        try {
            val keys = jsonObject.keys()
            var value: Any
            val map = HashMap<String, Any>()
            while (keys.hasNext()) {
                val key = keys.next()
                value = jsonObject[key] as Any
                map[key] = value
            }
            return map
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Taken from the payee info response and checked, together with the limits, by fragment1.test.
     */
    private var balance: Float = 0F
    /**
     * The result of fragment1's check goes to SaveOrderInfoAction with the same isSave flag.
     */
    private fun postData1(isSave: Boolean = false) {

        fragment1.test(isSave,balance,financingLowLimit, financingUpperLimit, financingSurchargeRateLimit, SaveOrderInfoAction(isSave, this))
    }

    /**
     * Final step; FinanceAddPostAction receives the result together with the save flag.
     */
    private fun post(isSave: Boolean = false) {
        fragment2.test(isSave, FinanceAddPostAction(this, isSave))
    }

    /**
     * Its init stores the created fragment in the field for index i; a class that does not match
     * its index makes the cast throw.
     */
    inner class StepItem(

        clas: Class<*>,
        view: View,
        private val i: Int
    ) : ViewPagerItem() {
        /**
         * Repaints the step header for this page's index.
         */
        override fun selectIn() {
            selectStep(i)
        }

        override fun selectMove() {

        }

        init {
            this.view = view
            initFragment(clas)
            when (i) {
                0 -> fragment0 = fragment as FormFragment
                1 -> fragment1 = fragment as FormFragment
                2 -> fragment2 = fragment as FinancePostFragment
            }

        }
    }

    /**
     * Step 1 always stays lit; step 2 lights when i ≥ 1 and step 3 when i ≥ 2, so i = 1 shows step
     * 2 in blue and step 3 in gray.
     */
    private fun selectStep(i: Int) {
        val gray = ColorUtil.getColor(this, R.color.grayColor)
        val blue = ColorUtil.getColor(this, R.color.colorPrimary)

        number2.setImageResource(if (i > 0) R.mipmap.number_2 else R.mipmap.number_2_gray)
        line2.setBackgroundResource(if (i > 0) R.color.colorPrimary else R.color.hintColor)
        textStep2.setTextColor(if (i > 0) blue else gray)

        number3.setImageResource(if (i > 1) R.mipmap.number_3 else R.mipmap.number_3_gray)
        line3.setBackgroundResource(if (i > 1) R.color.colorPrimary else R.color.hintColor)
        textStep3.setTextColor(if (i > 1) blue else gray)
    }

    /**
     * The first two steps prompt only when their form reports changes and otherwise close; the
     * last step always prompts.
     */
    override fun onBackPressed() {
        when (viewPager.index) {
            0 -> {
                if (fragment0.isModify) saveDialog { postData0(true) }
                else finish()
            }
            1 -> {
                if (fragment1.isModify) saveDialog { postData1(true) }
                else finish()
            }
            2 -> saveDialog { post(true) }
        }
    }

    /**
     * Confirming runs the given save, while cancelling closes the screen without saving.
     */
    private fun saveDialog(ok: () -> Unit) {
        UIDialog.show(activity, "是否保存本次编辑的信息？", object : UIDialog.CallBack {
            override fun ok() = ok.invoke()
            override fun cancel() = finish()
        })
    }
    private fun test() {
    }
}
