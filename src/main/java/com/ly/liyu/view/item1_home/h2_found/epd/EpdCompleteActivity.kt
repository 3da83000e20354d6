/*
 * Shows and edits one person's credit-material record, chosen by the integer type (1, 2 or 3),
 * either read-only (isInfo) or as an editable form with a two-column grid of image slots. onCreate
 * reads the intent extras, then builds the layout and dialogs, fills fields and slots from the
 * incoming JSON, sets up the grid, and only then attaches change listeners, so loading data does
 * not count as an edit. Tapping a slot compresses and uploads a picked image, and for the two
 * ID-card labels also runs recognition that fills form fields. On confirm, test() checks the form
 * and pack() merges the fields and uploaded files back into the original JSON, which is returned
 * as the activity result.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.FormCheckUtil
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.FoundImageBean
import com.ly.liyu.view.pub.SelectNormalDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.testForm
import com.fennetra.ext.app.testString
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.toJsonArray
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.createAdapter
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.getTagStringNull
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.found_complete_activity.*
import kotlinx.android.synthetic.main.found_complete_layout_epd.*

/**
 * 借款人、担保人、共同还款人征信材料
 */
class EpdCompleteActivity : BaseActivity(), StringCallBack {

    // Original record JSON from the caller; pack() starts from it so keys the form does not touch
    // are sent back unchanged.
    private var data: String? = null
    // 1, 2 or 3 picks the title, which fields are shown and which checks test() applies; it
    // defaults to 1 when the extra is missing.
    private var type = 0
    // Compared only with "1", which makes the authorization image required and the bank card
    // optional for type 1; a missing extra becomes "".
    private var signType = "0"
    // True shows the read-only info layout with no confirm button, and image taps open a viewer
    // instead of uploading.
    var isInfo = false
    // Together with type, decides whether the "zxsqs" image is required, in initData and in
    // test().
    private var isApply = false

    //征信是否已签
    private var isSignSelect = false
    // When false, types 2 and 3 get plain hints on the unit fields and must fill them in test().
    private var isps = false

    // Slot beans in a fixed label order; test() reads the first three slots by index, so the order
    // built in initData must not change.
    private lateinit var list: ArrayList<FoundImageBean>
    private lateinit var startDataPicker: PickerTimeDialog
    private lateinit var endDataPicker: PickerTimeDialog
    private lateinit var periodSelecter: SelectNormalDialog
    private lateinit var linkSelecter: SelectNormalDialog
    private lateinit var ifReSignSelecter: SelectNormalDialog
    // Set by any watched text change or successful upload; onBackPressed asks for confirmation
    // only when it is true.
    private var isModify = false//是否有修改动作
    private var id_2 = ""
    lateinit var imageSelect: ImageSelect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_complete_activity)

        // Missing extras fall back to their defaults: type 1, and false for all the booleans.
        data = intent.getStringExtra("data")
        isInfo = intent.getBooleanExtra("isInfo", false)
        type = intent.getIntExtra("type", 1)
        signType = intent.getStringExtra("signType") ?: ""
        isSignSelect = intent.getBooleanExtra("isSignSelect", false)
        isApply = intent.getBooleanExtra("isApply", false)
        isps = intent.getBooleanExtra("isps", false)

        imageSelect = ImageSelect(getActivity())

        titleView.setTitle(
            when (type) {
                1 -> "借款人征信材料"
                2 -> "担保人征信材料"
                3 -> "共同还款人征信材料"
                else -> ""
            }
        )

        // This order matters: initForm creates the pickers and selectors that initData calls
        // select() on, and initEvent attaches change listeners only after initData has filled the
        // fields.
        initForm()
        initData()
        initRecycler()
        initEvent()
    }

    private fun initForm() {
        //展示默认
        if (isInfo) {
            // The info layout does not contain the editable-only widgets such as checkEndDate, so
            // everything that touches them stays in the else branch.
            layoutContent.addView(layoutInflater.inflate(R.layout.found_complete_layout_epd_info, null))
        } else {
            //展示表单
            layoutContent.addView(layoutInflater.inflate(R.layout.found_complete_layout_epd, null))

            //是否有签完
            formIsSign.setVisible(isSignSelect)
            // The sign field starts as "否" with tag "0", so pack() has a value even when the user
            // never opens the selector.
            if (isSignSelect) {//默认为否
                formIsSign.text = "否"
                formIsSign.tag = "0"
            }

            // The click listeners use the pickers and selectors that are assigned further down;
            // this works because they only run on a later click, after initForm has finished.
            formStartDate.setOnClickListener {
                WindowUtil.hideSoft(getActivity())
                startDataPicker.show()
            }
            formEndDate.setOnClickListener {
                WindowUtil.hideSoft(getActivity())
                endDataPicker.show()
            }
            //下拉
            formPeriod.setOnClickListener {
                WindowUtil.hideSoft(getActivity())
                periodSelecter.show()
            }
            //与借款人关系
            formLink.setOnClickListener {
                WindowUtil.hideSoft(getActivity())
                linkSelecter.show()
            }
            formIsSign.setOnClickListener {
                WindowUtil.hideSoft(getActivity())
                ifReSignSelecter.show()
            }
            // Ticking fixes the end date to the "9999-12-30" sentinel, and unticking resets it to
            // today's date; initData ticks the box again for any loaded date that starts with
            // "9999".
            checkEndDate.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    formEndDate.text = "9999-12-30"
                } else {
                    formEndDate.text = NetTime().formatStaticDate("-")
                }
            }
        }

        //时间选择
        startDataPicker = PickerTimeDialog(getActivity(), "选择开始日期", object : PickerTimeDialog.NetTimeCallback {
            override fun ok(time: NetTime) {
                formStartDate.text = time.formatStaticDate("-")
            }
        })
        endDataPicker = PickerTimeDialog(getActivity(), "选择结束日期", object : PickerTimeDialog.NetTimeCallback {
            override fun ok(time: NetTime) {
                // checkEndDate exists only in the editable form layout, not in the info layout.
                // Unticking sets today's date, so it comes before the picked date is shown.
                if (!isInfo) {
                    checkEndDate.isChecked = false
                }
                formEndDate.text = time.formatStaticDate("-")
            }
        })

        //贷款期数
        periodSelecter = SelectNormalDialog(getActivity(), "loan_period") { _: Int, selectItem: CodeBean ->
            formPeriod.text = selectItem.name
            // The tag keeps the code and the text keeps the display name; pack() sends the tag
            // through getTagString.
            formPeriod.tag = selectItem.code
        }
        //与借款人关系
        linkSelecter = SelectNormalDialog(getActivity(), "e_relation_type") { _: Int, selectItem: CodeBean ->
            formLink.text = selectItem.name
            formLink.tag = selectItem.code
        }
        //征信报告是否签完
        ifReSignSelecter = SelectNormalDialog(getActivity(), "is_not") { _: Int, selectItem: CodeBean ->
            formIsSign.text = selectItem.name
            formIsSign.tag = selectItem.code
        }

        // Type 1 hides the relation field and the unit fields; types 2 and 3 hide the loan fields.
        // test() and pack() follow the same split.
        when (type) {
            1 -> {
                //与借款人关系隐藏
                formLink.setVisible(false)
                if (signType == "1") {
                    formBankcard.hint = "请输入（选填）"
                }
                // Always true inside the type 1 branch, so the three unit fields are always hidden
                // for type 1.
                if (this.type == 1) {
                    formUnitName.setVisible(false)
                    formUnitAddress.setVisible(false)
                    formAnnualIncome.setVisible(false)
                }
            }
            2, 3 -> {
                // For types 2 and 3 the bank card is optional in edit mode, and test() never
                // checks it for them.
                if (!isInfo) {
                    formBankcard.hint = "请输入（选填）"
                }
                //隐藏
                formLoan.setVisible(false)
                formPeriod.setVisible(false)
                formIntentionPrice.setVisible(false)
                if (!isps) {
                    formUnitName.hint = "请输入"
                    formUnitAddress.hint = "请输入"
                    formAnnualIncome.hint = "请输入"
                }
            }
        }

        //确定按钮
        buttonOk.setVisible(!isInfo)
    }

    private fun initData() {
        // Resets the edit flag; no listener is attached yet, so the fills below do not set it
        // again.
        isModify = false
        list = ArrayList()

        list.add(FoundImageBean("sfzzm", true))
        list.add(FoundImageBean("sfzfm", true))
        // && binds before ||, so this reads (type != 1 && isApply) || signType == "1"; for
        // example, type 1 with signType "0" gives false, and type 2 with isApply true gives true.
        list.add(FoundImageBean("zxsqs", type != 1 && isApply || signType == "1"))
        list.add(FoundImageBean("sjcxsqs"))
        list.add(FoundImageBean("zxsqszp"))
        list.add(FoundImageBean("rlzmz"))
        list.add(FoundImageBean("sczxsqshsfzzp"))
        list.add(FoundImageBean("WGDCL"))

        // Everything below runs only when the caller passed a record; a new entry keeps empty
        // fields and slots.
        data?.let {
            val json = Json(it)
            id_2 = json.optString("id")
            // A non-empty return reason shows the reason banner; an empty one leaves it hidden.
            json.optString("returnReason").let { returnReason ->
                if (returnReason.isNotEmpty()) {
                    viewReason.setVisible(true)
                    textReason.text = "退回原因：$returnReason"
                }
            }
            formName.text = json.optString("name")
            formIdCard.text = json.optString("cardNo")
            formPhone.text = json.optString("phone")
            formAddress.text = json.optString("address")
            formSigner.text = json.optString("signInstitution")
            formUnitName.text = json.optString("unitName")
            formUnitAddress.text = json.optString("unitAddress")
            formAnnualIncome.text = json.optString("annualIncome")
            formStartDate.text = json.optString("cardValidStart")
            formEndDate.text = json.optString("cardValidEnd")
            if (!isInfo) {
                if (formEndDate.text.startsWith("9999")) {
                    checkEndDate.isChecked = true
                }
            }
            formBankcard.text = json.optString("bankNo")
            formLoan.text = json.optString("loanAmount")
            formIntentionPrice.text = json.optString("intentionPrice")
            // Preselects by stored code so the selectors show the saved period and relation names.
            periodSelecter.select(json.optString("loanPeriod"))
            linkSelecter.select(json.optString("relation"))
            // Each stored file replaces the slot with the same label. Files with labels not in the
            // fixed list are dropped, and duplicate labels overwrite the same slot, so the last
            // one wins.
            json.optArray("files").forEach {
                val i = FoundImageBean(it)
                // Beans built from JSON do not carry the required flag, so it is set again with
                // the same rules used for the new slots.
                when (i.label) {
                    "sfzzm", "sfzfm" -> {
                        i.isMust = true
                    }
                    "zxsqs" -> {
                        i.isMust = type != 1 && isApply || signType == "1"
                    }
                }
                for (index in 0 until list.size) {
                    if (i.label == list[index].label) {
                        list[index] = i
                        break
                    }
                }
            }
        }
    }

    private fun initRecycler() {
        //图片
        recyclerBase.run {
            // Two columns; each cell shows the file name, a star for required slots in edit mode,
            // and a background colour that depends on whether a path is set.
            layoutManager = GridLayoutManager(getActivity(), 2)
            adapter = createAdapter(R.layout.found_image_item, list) { it: BaseViewHolder, bean: FoundImageBean ->
                it.setText(R.id.textView, bean.fileName)
                it.setVisible(R.id.textStar, bean.isMust && !isInfo)
                it.setBackgroundRes(R.id.viewBottom, if (bean.path.isEmpty()) R.color.grayMask else R.color.cyanMask)
                it.setImageResource(R.id.viewAdd, if (isInfo) R.color.alpha else R.mipmap.add_circle)
                MyGlide.display(it.getView(R.id.imageView), bean.path, R.drawable.alpha)
            }
            // In edit mode the path runs: permission, then image pick, then compress, then
            // postFile for the tapped slot. In info mode only slots with a path open the
            // full-screen viewer.
            addDelayItemClickListener { i: Int ->
                if (!isInfo) {
                    //申请选图权限
                    PermissionUtil.request(getActivity(), PermissionUtil.Permission.SELECT_IMG, object : PermissionUtil.CallBack {
                        override fun run() {
                            imageSelect.select(object : ImageSelect.OnSelectResponse {
                                override fun response(path: String) {
                                    //压缩图片
                                    ImgUtil.compressSize(path).run {
                                        // Passes the slot's own bean, so the upload callback
                                        // writes the id and url straight into list[i] before the
                                        // adapter refresh.
                                        postFile(adapter as BaseQuickAdapter<FoundImageBean, BaseViewHolder>, list[i], i, absolutePath)
                                    }
                                }
                            })
                        }
                    })
                } else {
                    list[i].run {
                        if (path.isNotEmpty()) {
                            startActivity(Intent(getActivity(), PhotoActivity::class.java).putExtra("url", path))
                            WindowUtil.transScaleIn(getActivity())
                        }
                    }
                }
            }
        }
    }

    // Called on each text change of the watched fields once initEvent has registered this activity
    // as the listener.
    override fun logic(data: String) {
        isModify = true
    }

    fun pack(): String {
        // Starting from the original record keeps its id and other untouched keys; with no record
        // a fresh object is used.
        val json = data?.let {
            Json(it)
        } ?: Json()

        // These two keys are removed before sending, so the returned JSON does not carry them.
        json.remove("creditStatusLabel")
        json.remove("creditReportStatusLabel")
        json.put("customerType", type)
        json.put("name", formName.getString())
        json.put("cardNo", formIdCard.getString())
        json.put("phone", formPhone.getString())
        json.put("address", formAddress.getString())
        // Unit fields are written only for types 2 and 3, which matches the fields that initForm
        // leaves visible.
        if (type != 1) {
            json.put("unitName", formUnitName.getString())
            json.put("unitAddress", formUnitAddress.getString())
            json.put("annualIncome", formAnnualIncome.getString())
        }
        json.put("signInstitution", formSigner.getString())
        json.put("cardValidStart", formStartDate.getString())
        json.put("cardValidEnd", formEndDate.getString())
        json.put("bankNo", formBankcard.getString())
        json.put("loanAmount", formLoan.getString())
        json.put("loanPeriod", formPeriod.getTagString())
        json.put("intentionPrice", formIntentionPrice.getString())
        json.put("relation", formLink.getTagString())

        // Unlike the other selector fields, this uses the nullable tag getter, so the value can be
        // null when the field holds no tag.
        json.put("ifReSign", formIsSign.getTagStringNull())

        // Only slots with a server id are sent, meaning slots that were uploaded or loaded from
        // the record; empty slots are left out.
        val files = list.filter { it.id.isNotEmpty() }.map { it.toJson() }
        json.put("files", files.toJsonArray())
        return json.toString()
    }

    // The checks run in a fixed order, images first and then the fields, so the first missing item
    // is the one reported; buttonOk runs this inside safe before setResult and finish.
    fun test() {
        list[0].path.testString(mToast, "请上传身份证正面")
        list[1].path.testString(mToast, "请上传身份证反面")
        //征信授权
        if (type != 1 && isApply || signType == "1") {
            // Uses the same condition as the zxsqs required flag in initData, so the star and this
            // check agree.
            list[2].path.testString(mToast, "请上传征信授权书")
        }
        formName.text.testString(mToast, "请输入姓名")
        // The name must start and end with a CJK character, with only CJK characters or "·" in
        // between. That means at least two characters: "张三" and "张·三" pass, while "张" and "张·"
        // fail.
        if (!FormCheckUtil.isRegMatches("^[\\u4E00-\\u9FA5]([\\u4E00-\\u9FA5·]*)[\\u4E00-\\u9FA5]$", formName.text)) {
            // Passes null so the name-format failure goes through the same testString reporting as
            // the empty-field checks.
            null.testString(mToast, "姓名不合法")
        }
        formIdCard.text.testString(mToast, "请输入身份证号")
        formPhone.text.testString(mToast, "请输入手机号码")
        formAddress.text.testString(mToast, "请输入家庭地址")
        // Unit fields are checked only for types 2 and 3 when isps is false, which matches the
        // hints initForm sets.
        if (type != 1 && !isps) {
            formUnitName.text.testString(mToast, "请输入单位名称")
            formUnitAddress.text.testString(mToast, "请输入单位地址")
            formAnnualIncome.text.testString(mToast, "请输入个人年收入")
        }
        formSigner.text.testString(mToast, "请输入签发机关")
        formStartDate.text.testString(mToast, "请输入有效期起始日")
        formEndDate.text.testString(mToast, "请输入有效期截止日")
        // Type 1 needs the loan fields, and the bank card too unless signType is "1"; types 2 and
        // 3 need the relation instead.
        if (type == 1) {
            formLoan.text.testString(mToast, "请输入意向贷款金额")
            formPeriod.text.testString(mToast, "请选择意向贷款期数")
            formIntentionPrice.text.testString(mToast, "请输入意向价格")
            if (signType != "1") {
                formBankcard.text.testString(mToast, "请输入银行卡号")
            }
        } else {
            formLink.text.testString(mToast, "请选择与借款人关系")
        }

        if (isSignSelect) {//征信报告是否签完
            formIsSign.testForm(mToast)
        }
    }

    private fun initEvent() {
        //确定
        buttonOk.setOnClickListener {
            safe {
                test()
                // The result carries the name on its own plus the full packed record, so the
                // caller can label the entry without parsing the JSON.
                setResult(Activity.RESULT_OK, Intent().putExtra("name", formName.getString()).putExtra("data", pack()))
                finish()
            }
        }
        //监听修改动作
        formName.addTextAfterListener(this)
        formIdCard.addTextAfterListener(this)
        formPhone.addTextAfterListener(this)
        formAddress.addTextAfterListener(this)

        formUnitName.addTextAfterListener(this)
        formUnitAddress.addTextAfterListener(this)
        formAnnualIncome.addTextAfterListener(this)
        formSigner.addTextAfterListener(this)
        formStartDate.addTextAfterListener(this)
        formEndDate.addTextAfterListener(this)

        formLoan.addTextAfterListener(this)
        formPeriod.addTextAfterListener(this)
        formIntentionPrice.addTextAfterListener(this)
        formBankcard.addTextAfterListener(this)
        formLink.addTextAfterListener(this)
    }

    // The progress dialog stays open through a successful upload into icOcr, which closes it; the
    // failure paths here close it themselves.
    fun postFile(adapter: BaseQuickAdapter<FoundImageBean, BaseViewHolder>, bean: FoundImageBean, i: Int, path: String) {
        progress.show("上传中...")
        httpPost("/tool/file/upload")
                .file("file", path)
                .param("label", bean.label)
                .param("subId", UserModel.getPhone())
                .okBean(object : NetCallBack {
                    override fun result(netBean: NetBean) {
                        if (netBean.success) {
                            isModify = true
                            // id is what pack() uses to decide which slots to send, so it must be
                            // set here for the upload to be included.
                            bean.id = netBean.getString("id")
                            bean.path = netBean.getString("url")

                            adapter.notifyDataSetChanged()

                            // The upload response's file name is passed on for the recognition
                            // request.
                            icOcr(bean, netBean.getString("name"))
                        } else {
                            progress.cancel()
                            toast(netBean.msg)
                        }
                    }
                }).error(object : StringCallBack {
                    override fun logic(data: String) {
                        progress.cancel()
                        toast("上传失败，请检查网络！")
                    }
                })
    }

    /**
     * ocr识别实现
     */
    private fun icOcr(bean: FoundImageBean, fileName: String) {
        //身份证
        if (bean.label != "sfzzm" && bean.label != "sfzfm") {
            // Slots other than the two ID-card labels skip recognition, but the progress dialog
            // opened by postFile still has to be closed.
            progress.cancel()
            return
        }
        httpPost("/system/credit/getIdentifyIdCard")
                .param("id", bean.id)
                .param("label", bean.label)
                .param("fileName", fileName)
                .error(object : StringCallBack {
                    override fun logic(data: String) {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    // Each recognized value overwrites its form field only when it is non-empty,
                    // so a partial result keeps what the user already typed; the writes trigger
                    // the change listeners and set isModify.
                    override fun result(netBean: NetBean) {
                        progress.cancel()
                        if (netBean.success) {
                            //识别成功，赋值
                            if (bean.label == "sfzzm") {
                                if (netBean.getString("name").isNotEmpty()) {
                                    formName.text = netBean.getString("name")
                                }
                                if (netBean.getString("id_no").isNotEmpty()) {
                                    formIdCard.text = netBean.getString("id_no")
                                }
                                if (netBean.getString("address").isNotEmpty()) {
                                    formAddress.text = netBean.getString("address")
                                }
                            } else {
                                if (netBean.getString("issue_department").isNotEmpty()) {
                                    formSigner.text = netBean.getString("issue_department")
                                }
                                netBean.getString("start_date").apply {
                                    if (isNotEmpty()) {
                                        // The date is expected as eight digits and split as
                                        // 4/2/rest; for example, "20200131" becomes "2020-01-31".
                                        // A shorter non-empty value would make substring throw.
                                        formStartDate.text = "${substring(0, 4)}-${substring(4, 6)}-${substring(6)}"
                                    }
                                }
                                netBean.getString("end_date").apply {
                                    if (isNotEmpty()) {
                                        formEndDate.text = "${substring(0, 4)}-${substring(4, 6)}-${substring(6)}"
                                    }
                                }
                            }
                        } else {
                            toast(netBean.msg)
                        }
                    }
                })
    }

    override fun onBackPressed() {
        // Uploads and text edits both set isModify, so either one brings up the discard
        // confirmation; confirming calls the default back handling.
        if (isModify) {
            UIDialog.show(getActivity(), "是否放弃本次编辑", object : CallBack {
                override fun run() {
                    super@EpdCompleteActivity.onBackPressed()
                }
            })
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Removes the temporary files ImgUtil made while compressing picked images before the
        // activity is torn down.
        ImgUtil.clearTemp()
        super.onDestroy()
    }
}
