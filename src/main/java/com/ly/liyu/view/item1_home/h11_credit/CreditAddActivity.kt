/*
 * Collects a credit-check application and submits it in two requests. Each picker dialog writes
 * its display name into a form field and keeps the selected code in that view's tag. On OK, the
 * tags and typed fields are packed into one Json, which is posted to a duplicate check and then,
 * if no match is found, to the submit endpoint. Choosing a product resets the business type and
 * location and decides which business-type list can open, so the product must be picked first.
 */
package com.ly.liyu.view.item1_home.h11_credit

import android.os.Bundle
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.liyu.R
import com.ly.liyu.view.pub.PickerProductLocationDialog
import com.ly.liyu.view.pub.SelectNormalDialog
import com.ly.liyu.view.pub.SelectProductBankDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.testString
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.credit_add_activity.*

class CreditAddActivity : BaseActivity() {
    // Set to true only by the picker callbacks, not by typing, and read by onBackPressed to decide
    // whether to ask before leaving.
    private var isChange = false
    // Filled by okTest and posted again unchanged by ok, so ok relies on okTest having run first.
    private var data = Json()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credit_add_activity)
        init()
        initSelecter()
        initEvent()
    }

    private fun init() {
        this.formIDCode.setFilter("X1234567890")
    }

    // Each dialog is built once here. The local busiTypeNewOrOld is captured by both the product
    // callback (which writes it) and the business-type click (which reads it), so it lives as long
    // as those closures.
    private fun initSelecter() {
        /**
         * 业务类型
         * 1:新车
         * 2:二手车
         */
        var busiTypeNewOrOld = 0
        //汽车业务类型选择器【新车】
        val businessTypeSelecterNew = SelectNormalDialog(activity, "new_car_type_credit") { _, item ->
            isChange = true
            formBusinessType.setText(item.name)
            formBusinessType.setTag(item.code)
        }
        //汽车业务类型选择器【二手车】
        val businessTypeSelecterOld = SelectNormalDialog(activity, "old_car_type_credit") { _, item ->
            isChange = true
            formBusinessType.setText(item.name)
            formBusinessType.setTag(item.code)
        }
        //金融产品选择
        val productSelecter = SelectProductBankDialog(activity, 1) { _, item ->
            isChange = true
            formProduct.setText(item.name)
            formProduct.setTag(item.code)
            formBank.setText(item.getString("bankName"))
            formBank.tag = item.getString("bank")
            // This value selects the business-type list: 1 opens the new-car list, 2 the used-car
            // list, and anything else, including the initial 0, only shows a toast.
            busiTypeNewOrOld = item.getInt("busiTypeNewOrOld")
            //更改金融产品后需要重选业务类型等字段
            formBusinessType.setText("")
            // The tag is reset to an empty string rather than null, so okTest and the request
            // still read these fields as empty until they are chosen again.
            formBusinessType.tag = ""
            formLocation.setText("")
            formLocation.tag = ""
        }
        //签约方式选择器
        val signSelecter = SelectNormalDialog(activity, "credit_sign_way") { _, item ->
            isChange = true
            formSignType.setText(item.name)
            formSignType.setTag(item.code)
        }
        //业务模式选择器
        val businessModeSelecter = SelectNormalDialog(activity, "credit_business_mode") { _, item ->
            isChange = true
            formBusinessMode.setText(item.name)
            formBusinessMode.setTag(item.code)
        }
        //城市选择器
        val productLocationPicker = PickerProductLocationDialog(activity) { _, _, _, provinceBean, cityBean, countyBean ->
            isChange = true
            // The text shows all three levels separated by spaces, but only the county code is
            // kept as the tag and sent as applyCity.
            formLocation.setText(provinceBean.name + " " + cityBean.name + " " + countyBean.name)
            formLocation.setTag(countyBean.code)
        }
        //放款方式选择器
        val loanTypeSelecter = SelectNormalDialog(activity, "lending_way") { _, item ->
            isChange = true
            formLoanType.setText(item.name)
            formLoanType.setTag(item.code)
        }
        formProduct.setOnClickListener {
            productSelecter.show()
        }
        formSignType.setOnClickListener {
            signSelecter.show()
        }
        formBusinessType.setOnClickListener {
            when (busiTypeNewOrOld) {
                1 -> businessTypeSelecterNew.show()
                2 -> businessTypeSelecterOld.show()
                else -> toast("请先选择金融产品")
            }
        }
        formBusinessMode.setOnClickListener {
            businessModeSelecter.show()
        }
        formLocation.setOnClickListener {
            // The product tag is null only until the first product is chosen. Its code is passed
            // to the picker so the location list depends on the chosen product.
            if (formProduct.tag != null)
                productLocationPicker.show(formProduct.getTagString()!!)
            else {
                toast("请先选择金融产品")
            }
        }
        formLoanType.setOnClickListener {
            loanTypeSelecter.show()
        }
    }

    /**@param function 满足条件时的回调
     * 测试签约方式是否选择
     */
    private fun test(function: () -> Unit) {
        if (formSignType.text.isEmpty()) {
            toast("请先选择签约方式")
            return
        }
        function()
    }

    private fun initEvent() {
        buttonCancel.setDelayClickListener { onBackPressed() }
        buttonOk.setDelayClickListener(50, 2000) { safe { okTest() } }
    }

    fun okTest() {
        // The checks run in this order, each with its own message. Location and loan type are not
        // checked here, although they are still sent.
        formProduct.getTagString().testString(mToast, "请选择金融产品")
        formBank.text.testString(mToast, "请选择经办银行")
        formSignType.text.testString(mToast, "请选择签约方式")
        formBusinessType.text.testString(mToast, "请选择业务类型")
        formBusinessMode.text.testString(mToast, "请选择业务模式")
        formUserName.text.testString(mToast, "请输入姓名")
        formUserPhone.text.testString(mToast, "请输入电话号码")
        formIDCode.text.testString(mToast, "请输入身份证号")
        formHomeAddress.text.testString(mToast, "请输入居住地址")
        formResidenceAddress.text.testString(mToast, "请输入户籍地址")

        // Picker fields contribute their tag codes, and typed fields contribute their raw text.
        data.put("productId", formProduct.getTagString())
                .put("bank", formBank.getTagString())
                .put("signWay", formSignType.getTagString())
                .put("businessType", formBusinessType.getTagString())
                .put("businessMode", formBusinessMode.getTagString())
                .put("applyCity", formLocation.getTagString())
                .put("lendingWay", formLoanType.getTagString())
                .put("name", formUserName.text)
                .put("phone", formUserPhone.text)
                .put("cardNo", formIDCode.text)
                .put("address", formHomeAddress.text)
                .put("censusRegisterDetail", formResidenceAddress.text).toString()

        // The progress dialog is cancelled by whichever callback ends the chain. When the
        // duplicate check passes, it stays open until ok gets its reply.
        progress.show()
        "/system/eCredit/check/same".httpPost()
                .param("data", data)
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    // Example: success with isSame false goes straight to ok. With isSame true, a
                    // dialog names the existing customerName and nothing is submitted.
                    if (it.success) {
                        //可以直接添加
                        if (!it.getBoolean("isSame"))
                            ok()
                        else {
                            progress.cancel()
                            UIDialog.showSingle(activity, "${it.getString("customerName")}已经查询过征信") {}
                        }
                    } else {
                        progress.cancel()
                        toast(it.msg)
                    }
                }
    }

    // This is the second request, reached only from okTest after the duplicate check returns
    // isSame false.
    private fun ok() {
        //参数不为空，执行添加
        "/system/eCredit/exec/credit".httpPost()
                .param("data", data)
                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    progress.cancel()
                    if (it.success) {
                        toast("添加成功")
                        // After 500 ms, the "refresh_epd" bus event is posted and the screen
                        // closes.
                        500L.delay {
                            postBus("refresh_epd")
                            finish()
                        }
                    } else
                        toast(it.msg)
                }
    }

    override fun onBackPressed() {
        if (isChange) {
            // The default back action runs only from the dialog's confirm callback, so cancelling
            // the dialog keeps the edited form open.
            UIDialog.show(activity, "是否放弃本次征信查询") {
                super.onBackPressed()
            }
        } else
            super.onBackPressed()
    }
}
