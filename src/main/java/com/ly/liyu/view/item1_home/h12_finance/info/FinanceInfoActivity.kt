/*
 * Shows one financing order: it reads the order's identifiers and action flags from the launching
 * intent, builds tabs whose presence depends on DisplayModel permission flags, and exposes
 * workflow actions (pass, return, sign, re-sign, asset registration, financing application,
 * repayment) as buttons. Every action posts to a server endpoint behind a progress dialog. On
 * success it posts "refresh_finance" on the event bus and finishes after 500 ms. On failure it
 * re-fetches the order's flags and re-runs the button layout. Tab data loads in a chain, with the
 * customer tab loaded first, then the order tab, which also pushes an address back into the
 * customer tab.
 */
package com.ly.liyu.view.item1_home.h12_finance.info

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.PopupCenterLister
import com.ly.baselibrary.ui.viewpager.FragTextItem
import com.ly.baselibrary.ui.viewpager.MySlideViewPager
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h12_finance.lock
import com.ly.liyu.view.item1_home.h12_finance.post.FinancePostFragment
import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundInfoActivity
import com.ly.liyu.view.pub.InputReasonDialog
import com.ly.liyu.view.pub.form.FormBean
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.forEachReverse
import com.fennetra.ext.view.getVisible
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import org.greenrobot.eventbus.Subscribe

class FinanceInfoActivity : BaseActivity() {

    /**
     * Log tag used when the asset templates are merged with server data.
     */
    val TAG = "FinanceInfoActivity"
    /**
     * Sent as productId when the customer fields are requested in loadData2.
     */
    private var productId = ""
    /**
     * Identifies the order in every action post, in the lock calls, in the record-tab load and in
     * the post-tab arguments.
     */
    var orderId = ""
    /**
     * Passed on to the funds and payback detail screens opened from the popup menu.
     */
    private var customerId = ""
    /**
     * Sent as busiCode or businessCode; the popup strips a leading "DZ" from it, while loadData3
     * adds one if it is missing.
     */
    private var businessCode = ""
    /**
     * Written by the record tab's load callback and reset to 1 by the first popup entry; its value
     * selects which detail activity opens.
     */
    private var productFieldType = 1
    /**
     * The four tab fragments are lateinit and are created only when their
     * DisplayModel.menuFinanceInfoN flag is true, so every later access must check the same flag
     * first.
     */
    private lateinit var fragment1: FinanceRecordFragment
    private lateinit var fragment2: FormFragment
    private lateinit var fragment3: FormFragment
    private lateinit var fragment4: FinancePostFragment
    /**
     * Action flags start from intent extras and are overwritten from the server's orderExtend in
     * refreshButtonStates; updateButtonState turns them into button visibility.
     */
    private var isAuditButton = false
    private var isApplyEndButton = false
    private var isContractButton = false
    private var isAssetRegistrationButton = false
    private var isFinancingButton = false
    private var isPaybackButton = false
    private var isSendSMS = false
    /**
     * Set to the last form bean that the order tab reports with formType "KDJSelect".
     */
    private var kdjBean: FormBean? = null

    /**
     * Reads every extra before init(), because init() calls updateButtonState, which reads the
     * flags; initViewPager then starts the tab data loads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finance_info_activity)
        //获取产品、订单编号
        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        customerId = intent.getStringExtra("customerId")
        businessCode = intent.getStringExtra("businessCode")
        //是否需要显示还款按钮
        isPaybackButton = intent.getBooleanExtra("paybackButton", false)
        //是否需要显示签约按钮
        isContractButton = intent.getBooleanExtra("contractButton", false)
        //是否需要显示资产登记按钮
        isAssetRegistrationButton = intent.getBooleanExtra("assetRegistrationButton", false)
        //是否需要显示融资申请按钮
        isFinancingButton = intent.getBooleanExtra("financingButton", false)
        //是否需要显示重新推送短信按钮
        isSendSMS = intent.getBooleanExtra("sendSMS", false)
        //是否需要显示修复意见按钮
        isAuditButton = intent.getBooleanExtra("auditButton", false)
        //是否需要显示放弃修复意见按钮
        isApplyEndButton = intent.getBooleanExtra("applyEndButton", false)
        init()
        initViewPager()
    }

    /**
     * Each button is visible only when both its DisplayModel permission and its order flag are
     * true, and the blocks then override one another in order, so reordering them changes the
     * result. Example: with menuFinanceSxf, isContractButton and isSendSMS all true,
     * buttonContract is shown and then hidden by buttonContractAgain; if isFinancingButton is also
     * true, buttonContractAgain is hidden as well, leaving buttonFundsApply.
     */
    private fun updateButtonState() {
        //每个按钮的位置、显示逻辑
        val viewApprove: LinearLayout = findViewById(R.id.viewApprove)
        // The action bar starts visible only for an auditable order; each later block that shows a
        // button forces it visible again.
        viewApprove.setVisible(DisplayModel.menuFinanceApprove && isAuditButton)
        val buttonPass: Button = findViewById(R.id.buttonPass)
        buttonPass.setVisible(DisplayModel.menuFinanceApprove && isAuditButton)
        val buttonRefuse: Button = findViewById(R.id.buttonRefuse)
        // The return button depends on the applyEnd flag, but any visible contract, re-sign,
        // asset, funds or payback button hides it again.
        buttonRefuse.setVisible(DisplayModel.menuFinanceApprove && isApplyEndButton)
        val buttonContract: Button = findViewById(R.id.buttonContract)
        buttonContract.setVisible(DisplayModel.menuFinanceSxf && isContractButton)
        if (buttonContract.getVisible()) {
            viewApprove.setVisible(true)
            buttonRefuse.setVisible(false)
        }
        val buttonContractAgain: Button = findViewById(R.id.buttonContractAgain)
        // Re-sign needs the contract flag as well as the SMS flag, so it never appears on its own.
        buttonContractAgain.setVisible(DisplayModel.menuFinanceSxf && isSendSMS&& isContractButton)
        if (buttonContractAgain.getVisible()) {
            // Re-sign replaces the plain contract button instead of showing both.
            buttonContract.setVisible(false)
            viewApprove.setVisible(true)
            buttonRefuse.setVisible(false)
        }
        val buttonAssetRegistration: Button = findViewById(R.id.buttonAssetRegistration)
        buttonAssetRegistration.setVisible(DisplayModel.menuFinanceSxf && isAssetRegistrationButton)
        if (buttonAssetRegistration.getVisible()) {
            viewApprove.setVisible(true)
            buttonRefuse.setVisible(false)
        }
        val buttonFundsApply: Button = findViewById(R.id.buttonFundsApply)
        buttonFundsApply.setVisible(DisplayModel.menuFinanceSxf && isFinancingButton)
        if (buttonFundsApply.getVisible()) {
            viewApprove.setVisible(true)
            buttonRefuse.setVisible(false)
            // A financing application hides the re-sign button, even when the SMS flag is set.
            buttonContractAgain.setVisible(false)
        }

        val buttonPayBack: Button = findViewById(R.id.buttonPayBack)
        buttonPayBack.setVisible(DisplayModel.menuFinanceRepayment && isPaybackButton)
        if (buttonPayBack.getVisible()) {
            viewApprove.setVisible(true)
            buttonRefuse.setVisible(false)
            // A repayment button likewise hides re-sign; it does not hide the funds button.
            buttonContractAgain.setVisible(false)
        }
    }

    /**
     * Builds the three-entry info popup and wires each action button; every button shares
     * updateButtonState's visibility rules.
     */
    private fun init() {
        // Popup index 0 opens a detail screen keyed by business code, 1 the funds screen and 2 the
        // payback screen; the last two are each gated by their own DisplayModel permission.
        val popupCenterLister = PopupCenterLister(activity, arrayListOf("征信信息", "融资信息", "还款信息"), object : PopupCenterLister.PopupCallback {
            override fun onSelect(index: Int, bean: SimpleBean) {
                when (index) {
                    //征信信息
                    0 -> {
                        productFieldType = 1;
                            // The detail screens take the code without its "DZ" prefix, for
                            // example "DZ10086" becomes "10086", while a code without the prefix
                            // passes through unchanged.
                            var bizNo = businessCode
                            if(businessCode.startsWith("DZ")){
                                bizNo = businessCode.substring(2)
                            }
                            when (productFieldType){
                                1->{
                                    startActivity(Intent(activity, EpdInfoActivity::class.java).putExtra("id", bizNo))
                                }
                                3 ->{
                                    startActivity(Intent(activity, FoundInfoActivity::class.java).putExtra("id", bizNo))
                                }
                            }
                    }
                    //融资信息
                    1 -> {
                        // Without the funds-detail permission only a toast is shown and no screen
                        // opens.
                        if(DisplayModel.menuFinanceFundsDetail){
                            startActivity(Intent(activity, FinanceFundsActivity::class.java)
                                    .putExtra("customerId", customerId).putExtra("businessCode", businessCode))
                        }
                        else{
                            toast("您没有查看融资详情权限")
                        }

                    }
                    //还款信息
                    2 -> {
                        if(DisplayModel.menuFinanceRepaymentDetail){
                            startActivity(Intent(activity, FinancePaybackActivity::class.java)
                                    .putExtra("customerId", customerId).putExtra("businessCode", businessCode))
                        }
                        else{
                            toast("您没有查看还款详情权限")
                        }
                    }
                }
            }
        })
        // The popup opens on touch down, anchored to the arrow image at offset 0,0.
        findViewById<ImageView>(R.id.imageArrow).setOnDownListener {
            popupCenterLister.show(findViewById<ImageView>(R.id.imageArrow), 0, 0)
        }
        updateButtonState()
        // Each reason dialog is created once and reused for every click.
        val inputReasonDialog1 = InputReasonDialog(activity, "退回原因")
        findViewById<Button>(R.id.buttonRefuse).setDelayClickListener {
            // The reason dialog opens only inside the callback passed to lock for this order; the
            // entered remark is sent with resultStatus 2.
            lock(this, orderId) {
                inputReasonDialog1.show { remark ->
                    approve(2, remark)
                }
            }

        }
        val inputReasonDialog3 = InputReasonDialog(activity, "审批意见")
        findViewById<Button>(R.id.buttonPass).setDelayClickListener {
            // Same flow as the return button, but the remark is sent with resultStatus 3.
            lock(this, orderId) {
                inputReasonDialog3.show { remark ->
                    approve(3, remark)
                }
            }
        }
        // Contract, re-sign, asset registration and financing application call the server
        // directly, without lock, unlike pass, return and repayment.
        findViewById<Button>(R.id.buttonContract).setDelayClickListener {
                contract()
        }

        findViewById<Button>(R.id.buttonPayBack).setDelayClickListener {
            lock(this, orderId) {
                payBack()
            }
        }

        findViewById<Button>(R.id.buttonContractAgain).setDelayClickListener {
            contractAgain()
        }

        findViewById<Button>(R.id.buttonAssetRegistration).setDelayClickListener {
            assetRegistration()
        }

        findViewById<Button>(R.id.buttonFundsApply).setDelayClickListener {
            fundsApplay()
        }
    }

    /**
     * Posts the audit result with the order id. A network error only hides the progress dialog and
     * toasts. Success toasts, then after 500 ms posts "refresh_finance" and closes. A server-side
     * failure reloads the button flags before showing the server message.
     */
    internal fun approve(resultStatus: Int, remark: String) {
        progress.show()
        httpPost("/system/financing/audit")
                .param("resultStatus", resultStatus)
                .param("remark", remark)
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("审批成功")
                            // The activity stays open for 500 ms after the success toast; the bus
                            // event is posted only then, just before finish.
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            // refreshButtonStates shows its own progress dialog, which is why the
                            // one above is cancelled first.
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Same success and failure handling as approve, but the repayment is keyed by business code
     * instead of order id.
     */
    internal fun payBack() {
        progress.show()
        httpPost("/system/financing/repayment")
                .param("busiCode", businessCode)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("还款成功")
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Starts signing for the order; success and failure follow the same pattern as approve.
     */
    private fun contract() {
        progress.show()
        httpPost("/system/financing/startSign")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("签署成功")
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Posts to the same signing endpoint with the same parameter as contract(); only the success
     * text differs.
     */
    private fun contractAgain() {
        progress.show()
        httpPost("/system/financing/startSign")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("再次签署成功")
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Starts asset registration for the order, with the same completion handling as the other
     * actions.
     */
    private fun assetRegistration() {
        progress.show()
        httpPost("/system/financing/startAssetRegistration")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("资产登记成功")
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Starts the financing application for the order, with the same completion handling as the
     * other actions.
     */
    private fun fundsApplay() {
        progress.show()
        httpPost("/system/financing/startFinancing")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            toast("融资申请成功")
                            delay(500) {
                                postBus("refresh_finance")
                                finish()
                            }
                        } else {
                            refreshButtonStates()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Re-reads the order's extension data and rebuilds every action flag from it, then re-applies
     * the visibility rules.
     */
    internal fun refreshButtonStates() {
        progress.show()
        httpPost("/system/financing/getOrderInfoById")
                .param("orderId", orderId)
                .param("type", "orderModificationInfo,materialSupplement")
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        progress.cancel()
                        if (bean.success) {
                            // A flag is true only when orderExtend holds exactly 1; a missing key
                            // gives 0 through optInt and so false. The SMS flag is read from
                            // "isSendSMS", while the intent extra is named "sendSMS".
                            isAuditButton = bean.getJson("orderExtend").optInt("auditButton") == 1
                            isApplyEndButton = bean.getJson("orderExtend").optInt("applyEndButton") == 1
                            isAssetRegistrationButton = bean.getJson("orderExtend").optInt("assetRegistrationButton") == 1
                            isContractButton = bean.getJson("orderExtend").optInt("contractButton") == 1
                            isSendSMS = bean.getJson("orderExtend").optInt("isSendSMS") == 1
                            isFinancingButton = bean.getJson("orderExtend").optInt("financingButton") == 1
                            isPaybackButton = bean.getJson("orderExtend").optInt("paybackButton") == 1
                            updateButtonState()
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }


    /**
     * Adds each tab only when its permission flag is set, in the order record, customer, order,
     * posts; the pager is built only when at least one tab exists.
     */
    private fun initViewPager() {
        val normalTextColor = ColorUtil.getColor(this, R.color.grayColor)
        val selectTextColor = ColorUtil.getColor(this, R.color.colorPrimary)
        val itemList = ArrayList<ViewPagerItem>()
        if (DisplayModel.menuFinanceInfo1) {
            findViewById<TextView>(R.id.menuA).setVisible(true)
            fragment1 = FinanceRecordFragment()
            itemList.add(
                FragTextItem(fragment1, findViewById<TextView>(R.id.menuA), normalTextColor, selectTextColor)
            )
        }
        if (DisplayModel.menuFinanceInfo2) {
            findViewById<TextView>(R.id.menu0).setVisible(true)
            fragment2 = FormFragment()
            // Both form tabs run with isInfo set to true.
            fragment2.isInfo = true
            itemList.add(
                FragTextItem(fragment2, findViewById<TextView>(R.id.menu0), normalTextColor, selectTextColor)
            )
        }
        if (DisplayModel.menuFinanceInfo3) {
            findViewById<TextView>(R.id.menu1).setVisible(true)
            fragment3 = FormFragment()
            fragment3.isInfo = true
            // Collects the form values that the order tab reports and keeps only those with
            // formType "KDJSelect".
            fragment3.onValue = {
                if (it.formType == "KDJSelect") {
                    kdjBean = it
                }
            }
            itemList.add(
                FragTextItem(fragment3, findViewById<TextView>(R.id.menu1), normalTextColor, selectTextColor)
            )
        }
        if (DisplayModel.menuFinanceInfo4) {
            findViewById<TextView>(R.id.menu2).setVisible(true)
            fragment4 = FinancePostFragment()
            // The posts tab receives the order and business codes, with editing turned off and
            // image loading turned on.
            itemList.add(
                FragTextItem(fragment4, findViewById<TextView>(R.id.menu2), normalTextColor, selectTextColor)
                    .addArg("orderId", orderId)
                    .addArg("canEdit", false)
                    .addArg("businessCode", businessCode)
                    .addArg("loadImage", true)
            )
        }
        if(itemList.isNotEmpty()) {
            findViewById<MySlideViewPager>(R.id.viewPager)
                .init(supportFragmentManager, findViewById(R.id.viewLine), 0.5, itemList)
            if(DisplayModel.menuFinanceInfo1){
                // The record tab loads itself using this screen's progress dialog and reports back
                // the product field type.
                fragment1.load(progress, orderId) {
                    this.productFieldType = it
                }

            }
            // The order tab's data is requested only from loadData2's success path, so it loads
            // only when the customer-tab permission is also set.
            if(DisplayModel.menuFinanceInfo2)
                loadData2()
        }
    }


    /**
     * Returns the first server field whose formName equals the given name, or an empty Json when
     * none matches; callers detect that case with length() of zero.
     */
    internal fun getNetBeanItem(formName: String, netBean: NetBean): Json {
        val fieldList = netBean.getArray("fieldList")
        // groups are searched in order, the fields of each group from the last one
        for (i in 0 until fieldList.length()) {
            // Each group is expected to hold a "fieldData" array; items are cast to Json directly.
            val fieldData = (fieldList.get(i) as Json).optArray("fieldData")
            for (j in fieldData.length() - 1 downTo 0) {
                val item = fieldData.get(j) as Json
                // compareTo returning 0 here is plain string equality.
                if (item.optString("formName").compareTo(formName) == 0) {
                    return item
                }
            }
        }
        return Json()
    }

    /**
     * Loads a form template from assets and, for each template field, copies fieldObjectValue and
     * fieldObjectCode from the server field with the same formName; unmatched fields keep the
     * template's values. The server bean is only read, and the merged template is returned.
     */
    private fun replaceData(netBean: NetBean, jsonFileName: String): NetBean {
        val bean: NetBean = readAssetsAndReplaceItem(jsonFileName)
        // Groups are visited last to first, but each item is updated independently, so the order
        // changes only the log output.
        bean.getArray("fieldList").forEachReverse {
                Log.d(TAG, it.optString("title"))
                    it.getArray("fieldData").forEach { item ->
                        val queryFormName = item.optString("formName")

                        val getItemBean = getNetBeanItem(queryFormName, netBean)

                        // An empty lookup result means no match, so the template field is left as
                        // it is.
                        if (getItemBean.length()>0) {
                            item.put("fieldObjectValue", getItemBean.optString("fieldObjectValue"))
                            item.put("fieldObjectCode", getItemBean.optArray("fieldObjectCode"))
                        }
                    }
                }

        // Dumps the merged result with an indent of 2 for debugging.
        LogUtil.df(bean.data.toString(2))
        return bean

    }

    /**
     * Parses an asset file into a NetBean; if reading the text throws an IOException, a minimal
     * bean with code 200 and no fieldList is returned instead.
     */
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        // assets.open runs before the try, so an IOException while opening the file propagates to
        // the caller rather than reaching the fallback.
        val bufferedReader = BufferedReader(InputStreamReader(assets.open(fileName)))

        try {
            return NetBean(bufferedReader.readText())
        }
        catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // The reader is closed on both the success and the exception path.
            bufferedReader.close()
        }

        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")
    }

    /**
     * Maps a template formName to the key used in the getSxc response, for example "mobile" reads
     * "buyerPhone" and "orderTypeAdvance" reads "orderType". Names not listed are used unchanged.
     * optString yields an empty string for a missing key, which callers treat as no value.
     */
    internal fun queryScxDataItem(formName: String, netBean: NetBean): String {
        var queryProptoCode = formName
        when(formName) {
            "contactNameOne" -> {
                queryProptoCode = "buyerEmergencyNm"
            }
            "contactPhoneOne" -> {
                queryProptoCode = "buyerEmergencyPhone"
            }
            "spousename" -> {
                queryProptoCode = "buyerSpouseNm"
            }
            "spouseidNumber" -> {
                queryProptoCode = "buyerSpouseIdCard"
            }
            "spousemobilePhone" -> {
                queryProptoCode = "buyerSpousePhone"
            }
            "customerName" -> {
                queryProptoCode = "buyerNm"
            }
            "certificateNumber" -> {
                queryProptoCode = "buyerIdCard"
            }
            "maritalStatus" -> {
                queryProptoCode = "buyerMaritalSts"
            }
            "mobile" -> {
                queryProptoCode = "buyerPhone"
            }
            "education" -> {
                queryProptoCode = "buyerEducation"
            }
            "correspondenceDetailAddress" -> {
                queryProptoCode = "buyerLiveAddress"
            }
            "censusRegisterDetail" -> {
                queryProptoCode = "buyerAddress"
            }
            "salesmanName" -> {
                queryProptoCode = "salesmanNm"
            }
            "spousename" -> {
                queryProptoCode = "buyerSpouseNm"
            }
            "spouseidNumber" -> {
                queryProptoCode = "buyerSpouseIdCard"
            }
            "spousemobilePhone" -> {
                queryProptoCode = "buyerSpousePhone"
            }
            "vehicleBrand" -> {
                queryProptoCode = "carBrand"
            }
            "carPrice" -> {
                queryProptoCode = "vehiclePrice"
            }
            "carComposion" -> {
                queryProptoCode = "carComposion"
            }
            "downPayMent" -> {
                queryProptoCode = "downPayment"
            }
            "lonAplAmt" -> {
                queryProptoCode = "lonAplAmt"
            }
            "lonTerm" -> {
                queryProptoCode = "lonTerm"
            }
            "bankOrderNo" -> {
                queryProptoCode = "bankOrderNo"
            }
            "orderTypeAdvance" -> {
                queryProptoCode = "orderType"
            }
            "creditorName" -> {
                queryProptoCode = "creditorName"
            }
            "actNo" -> {
                queryProptoCode = "actNo"
            }
            "actType" -> {
                queryProptoCode = "actType"
            }
            "bnkNm" -> {
                queryProptoCode = "bnkNm"
            }
            "bnkCd" -> {
                queryProptoCode = "bnkCd"
            }
            "lbnkNo" -> {
                queryProptoCode = "lbnkNo"
            }
        }
        // Only the top-level data object is searched; nested objects are not.
        return netBean.data.optString(queryProptoCode)
    }

    /**
     * Fills the order template from the getSxc response. Empty values leave the template field
     * untouched. The coded fields orderType, carComposion and lonTerm are turned into display
     * labels, and all other names take the raw value.
     */
    private fun replaceScxData(netBean: NetBean, fileName: String): NetBean {

        val bean: NetBean = readAssetsAndReplaceItem(fileName)
        bean.getArray("fieldList").forEachReverse {
            Log.d(TAG, it.optString("title"))
            it.getArray("fieldData").forEach { item ->
                val queryFormName = item.optString("formName")

                val queryScxItem = queryScxDataItem(queryFormName, netBean)

                if (!queryScxItem.isEmpty()) {
                    // Selects on the template's formName, not on the mapped server key.
                    when(queryFormName) {
                        "orderType" -> {
                            // Each coded branch writes only on an exact code match; an unlisted
                            // code such as lonTerm "18" leaves fieldObjectValue as the template
                            // had it.
                            if (queryScxItem.compareTo("01") == 0) {
                                item.put("fieldObjectValue", "工行E分期")
                            }
                            if (queryScxItem.compareTo("02") == 0) {
                                item.put("fieldObjectValue", "云上分期")
                            }
                            if (queryScxItem.compareTo("03") == 0) {
                                item.put("fieldObjectValue", "邮储银行")
                            }
                        }
                        "actTyp" -> {
                            if (queryScxItem.compareTo("00") == 0) {
                                item.put("fieldObjectValue", "对公")
                            }
                            if (queryScxItem.compareTo("01") == 0) {
                                item.put("fieldObjectValue", "对私")
                            }
                        }
                        "carComposion" -> {
                            if (queryScxItem.compareTo("1") == 0) {
                                item.put("fieldObjectValue", "一手车")
                            }
                            if (queryScxItem.compareTo("2") == 0) {
                                item.put("fieldObjectValue", "二手车")
                            }
                            // For carComposion the raw code is also stored as a one-element
                            // fieldObjectCode array, whether or not a label matched.
                            item.put("fieldObjectCode", JsonArray(arrayListOf<Any?>(queryScxItem)))
                        }
                        "lonTerm" -> {
                            // Term codes map to labels with a period suffix, for example "12"
                            // becomes "12期".
                            if (queryScxItem.compareTo("3") == 0) {
                                item.put("fieldObjectValue", "3期")
                            }
                            if (queryScxItem.compareTo("6") == 0) {
                                item.put("fieldObjectValue", "6期")
                            }
                            if (queryScxItem.compareTo("9") == 0) {
                                item.put("fieldObjectValue", "9期")
                            }
                            if (queryScxItem.compareTo("12") == 0) {
                                item.put("fieldObjectValue", "12期")
                            }
                            if (queryScxItem.compareTo("24") == 0) {
                                item.put("fieldObjectValue", "24期")
                            }
                            if (queryScxItem.compareTo("36") == 0) {
                                item.put("fieldObjectValue", "36期")
                            }
                            if (queryScxItem.compareTo("48") == 0) {
                                item.put("fieldObjectValue", "48期")
                            }
                            if (queryScxItem.compareTo("60") == 0) {
                                item.put("fieldObjectValue", "60期")
                            }
                        }
                        else -> {
                            // Fields without a coded mapping take the raw server string as their
                            // display value.
                            item.put("fieldObjectValue", queryScxItem)
                        }
                    }
                }
            }
        }

        LogUtil.df(bean.data.toString(2))
        return bean
    }

    /**
     * Fetches the customer fields, merges them into the finance_custom.json template and
     * initialises the customer tab. It then loads the order tab, so fragment2 is already set up
     * before loadData3 pushes the address into it.
     */
    private fun loadData2() {
        httpPost("/system/order/getCustomerFields")
            .param("productId", productId)
            .param("orderId", orderId)
            .param("isApp", 1)
            .error(object : StringCallBack {
                override fun logic(json: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // The merged template, not the raw response, supplies the tab's fieldList.
                        val dbean = replaceData(bean, "finance_custom.json")
                        fragment2.init(dbean.getArray("fieldList"))
                        if(DisplayModel.menuFinanceInfo3)
                            loadData3()
                    } else {
                        toast(bean.msg)
                    }
                    // The progress dialog is cancelled after both success and server failure.
                    progress.cancel()
                }
            })
    }


    private fun loadData3() {
        // Ensures the "DZ" prefix: "10086" becomes "DZ10086", and "DZ10086" is sent as is.
        val code = if (businessCode.startsWith("DZ")) businessCode else "DZ" + businessCode
        httpPost("/system/financing/getSxc")
                .param("busiCode", code)
                .param("isApp", 1)
                .error(object : StringCallBack {
                    override fun logic(json: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // The order tab is filled from the finance_order_show.json template
                            // with coded values turned into labels.
                            val dbean = replaceScxData(bean, "finance_order_show.json")
                            fragment3.init(dbean.getArray("fieldList"))

                            // 地址信息本在客户信息中，所以需要格外处理
                            val address = queryScxDataItem("censusRegisterDetail", bean)
                            // Skipped when the response has no buyerAddress value, since the
                            // lookup then returns an empty string.
                            if (address.isNotEmpty()) {
                                fragment2.updateAddress(address)
                            }
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Handles String events from EventBus; only "refresh_finance_record" has an effect, and it
     * reloads the record tab.
     */
    @Subscribe
    fun onMessageEvent(msg: String) {
        if (msg == "refresh_finance_record") {
            //加载融资记录
            if(DisplayModel.menuFinanceInfo1)
                fragment1.load(progress, orderId) {
                    this.productFieldType = it
                }
        }
    }

}
