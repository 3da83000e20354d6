/*
 * Collects one person's credit-material form: name, ID number, phone, relation and a fixed set of
 * labelled image slots, in either a read-only or an editable mode. onCreate reads the intent
 * extras, then builds the layout, merges any incoming JSON into the slot list, binds the
 * two-column grid and attaches listeners, in that order. In edit mode, tapping a slot picks,
 * compresses and uploads an image; an upload under label "sfzzfm" is also sent for recognition,
 * which may prefill name and ID. The OK button validates, packs everything back into the original
 * JSON and returns it as the result. isModify tracks edits so that leaving with Back can ask for
 * confirmation.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.FormCheckUtil
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.FoundImageBean
import com.ly.liyu.view.pub.SelectNormalDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.testString
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.toJsonArray
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.createAdapter
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.visible
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.found_complete_activity.*
import kotlinx.android.synthetic.main.found_complete_layout_old.*

class FoundCompleteActivity : BaseActivity(), StringCallBack {

    // Picker for the "relation" field; it writes the chosen item's name as the field text and its
    // code as the field tag, which pack later reads.
    private lateinit var linkSelecter: SelectNormalDialog
    // Incoming record JSON from the intent; it seeds the form and is also the base object that
    // pack edits.
    private var data: String? = null
    // Image slots in display order; pack and the recycler read this same list, and uploads mutate
    // its elements in place.
    lateinit var list: ArrayList<FoundImageBean>
    var isInfo = false
    lateinit var imageSelect: ImageSelect
    // Set from the record's "id" during initData.
    private var id_2 = ""
    // Customer type from the intent, defaulting to 1. It chooses the title, hides the relation
    // field when it is 1, and is written as "customerType".
    private var type = 0
    // True after any field edit or successful upload; it decides whether Back shows the discard
    // dialog.
    private var isModify = false

    // Attached to the four form fields in initEvent, so any text change marks the form modified.
    override fun logic(s: String?) {
        isModify = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_complete_activity)
        data = intent.getStringExtra("data")
        isInfo = intent.getBooleanExtra("isInfo", false)
        type = intent.getIntExtra("type", 1)
        imageSelect = ImageSelect(activity)
        titleView.setTitle(
            when (type) {
                1 -> "借款人征信材料"
                2 -> "担保人征信材料"
                3 -> "共同还款人征信材料"
                else -> ""
            }
        )
        // initForm must run first: initData writes into the inflated views and calls
        // linkSelecter.select. initData must also run before initRecycler, which binds the
        // lateinit list.
        initForm()
        initData()
        initRecycler()
        initEvent()
    }

    private fun initForm() {
        if (isInfo) {
            layoutContent.addView(layoutInflater.inflate(R.layout.found_complete_layout_old_info, null))
        } else {
            layoutContent.addView(layoutInflater.inflate(R.layout.found_complete_layout_old, null))
            formLink.setOnClickListener {
                WindowUtil.hideSoft(activity)
                linkSelecter.show()
            }
        }
        // Created after the inflate. The click listener above reads linkSelecter only when tapped,
        // so the late assignment is fine.
        linkSelecter = SelectNormalDialog(activity, "e_relation_type", { _, item ->
            formLink.text = item.name
            formLink.tag = item.code
        })
        // Type 1 needs no relation, which matches test skipping the relation check when type is 1.
        if (type == 1)
            formLink.visible = false

        buttonOk.visible = !isInfo
    }

    private fun initData() {
        // Cleared before the fields are prefilled. The text listeners are only attached later in
        // initEvent, so prefilling never sets this flag.
        isModify = false
        list = arrayListOf(
            FoundImageBean("sfzzfm", true),
            FoundImageBean("zxsqs", true),
            FoundImageBean("sjcxsqs"),
            FoundImageBean("sqqzzp"),
            FoundImageBean("sczxsqshsfzzp"),
            FoundImageBean("rlzmzp"),
            FoundImageBean("qt")
        )
        // Without data every slot stays an empty placeholder and all fields stay blank.
        data?.let { t ->
            Json(t).let {
                LogUtil.d(it)
                id_2 = it.optString("id")
                val creditReportStatus = it.optInt("creditReportStatus")
                val withdrawRemark = it.optString("withdrawRemark")
                // The return reason is shown only when a remark exists and the status equals 12.
                if (withdrawRemark.isNotEmpty() && creditReportStatus == 12) {
                    viewReason.visible = true
                    textReason.text = "退回原因：$withdrawRemark"
                }
                formName.text = it.optString("name")
                formIdCard.text = it.optString("cardNo")
                formPhone.text = it.optString("phone")
                linkSelecter.select(it.optString("relation"))
                val optArray = it.optArray("files")
                // Each server file takes the place of the first slot with the same label, so a
                // "zxsqs" file replaces index 1. Files whose label matches no slot are dropped.
                optArray.forEach {
                    FoundImageBean(it).apply {
                        // replace the placeholder with the same label by the uploaded file
                        for (index in 0 until list.size) {
                            if (label == list[index].label) {
                                list[index] = this
                                break
                            }
                        }
                    }
                }
            }
        }

    }

    private fun initRecycler() {
        recyclerBase.layoutManager = GridLayoutManager(activity, 2)
        recyclerBase.adapter = createAdapter(R.layout.found_image_item, list) { holder, itemData: FoundImageBean ->
            holder.setText(R.id.textView, itemData.fileName)
            // The required star appears only for mandatory slots, and only in edit mode.
            holder.setVisible(R.id.textStar, itemData.isMust && !isInfo)
            holder.setBackgroundRes(
                R.id.viewBottom,
                if (itemData.path.isEmpty()) R.color.grayMask else R.color.cyanMask
            )
            holder.setImageResource(R.id.viewAdd, if (isInfo) R.color.alpha else R.mipmap.add_circle)
            MyGlide.display(holder.getView(R.id.imageView), itemData.path, R.drawable.alpha)
        }
        recyclerBase.addDelayItemClickListener { position: Int ->
            if (isInfo) {
                list[position].path.let { t ->
                    if (t.isNotEmpty()) {
                        startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", t))
                        WindowUtil.transScaleIn(activity)
                    }
                }
            } else {
                PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG, object : PermissionUtil.CallBack {
                    override fun run() {
                        imageSelect.select(object : ImageSelect.OnSelectResponse {
                            override fun response(path: String) {
                                // The compressed copy is uploaded, not the original. The captured
                                // position ties the result back to the slot that was tapped.
                                ImgUtil.compressSize(path).absolutePath.let { t ->
                                    postFile(recyclerBase.adapter as BaseQuickAdapter<FoundImageBean, BaseViewHolder>, list[position], position, t)
                                }
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * 获取json
     */
    fun pack(): String {
        // Starts from the original record so that fields the form doesn't edit, such as "id", are
        // kept; only the label fields below are removed.
        val r = data?.let { t -> Json(t) } ?: Json()
        r.remove("creditStatus")
        r.remove("creditStatusLabel")
        r.remove("creditReportStatusLabel")
        r.put("customerType", type)
        r.put("name", formName.getString())
        r.put("cardNo", formIdCard.getString())
        r.put("phone", formPhone.getString())
        r.put("relation", formLink.getTagString())
        // Only slots with a server id, meaning uploaded files, are sent. If just the first two
        // slots were uploaded, "files" holds two entries.
        r.put("files", list.filter {
            it.id.isNotEmpty()
        }.map {
            it.toJson()
        }.toJsonArray())
        return r.toString()
    }

    fun test() {
        list[0].path.testString(mToast, "请上传身份证正反面")
        list[1].path.testString(mToast, "请上传征信授权书")
        formName.getText().testString(mToast, "请输入姓名")
        // The name must begin and end with an ideograph in U+4E00 to U+9FA5, with only those or
        // the middle dot U+00B7 in between. A one-character name fails.
        if (!FormCheckUtil.isRegMatches("^[\\u4E00-\\u9FA5]([\\u4E00-\\u9FA5\u00b7]*)[\\u4E00-\\u9FA5]$", formName.getText())) {
            null.testString(mToast, "姓名不合法")
        }
        formIdCard.getText().testString(mToast, "请输入身份证号")
        formPhone.getText().testString(mToast, "请输入手机号码")
        if (type != 1) {
            formLink.getText().testString(mToast, "请选择与借款人关系")
        }
    }

    private fun initEvent() {
        buttonOk.setOnClickListener {
            // setResult and finish run only if test returns without throwing.
            safe {
                test()
                setResult(Activity.RESULT_OK, Intent().putExtra("name", formName.getString()).putExtra("data", pack()))
                finish()
            }
        }
        formName.addTextAfterListener(this)
        formIdCard.addTextAfterListener(this)
        formPhone.addTextAfterListener(this)
        formLink.addTextAfterListener(this)
    }

    fun postFile(adapter: BaseQuickAdapter<FoundImageBean, BaseViewHolder>, imageBean: FoundImageBean, position: Int, path: String) {
        // On success the dialog stays open and icOcr closes it; each failure path closes it here.
        progress.show("上传中...")
        httpPost("/tool/file/upload").file("file", path).param("label", imageBean.label).param("subId", UserModel.getPhone()).okBean(object : NetCallBack {
            override fun result(bean: NetBean) {
                if (bean.success) {
                    isModify = true
                    // The list element itself is changed, so notifyDataSetChanged shows the new
                    // image and pack will include the file.
                    imageBean.id = bean.getString("id")
                    imageBean.path = bean.getString("url")
                    adapter.notifyDataSetChanged()
                    icOcr(imageBean, bean.getString("name"))
                } else {
                    progress.cancel()
                    toast(bean.msg)
                }
            }
        }).error(object : StringCallBack {
            override fun logic(s: String?) {
                progress.cancel()
                toast("上传失败，请检查网络！")
            }
        })
    }

    private fun icOcr(bean: FoundImageBean, fileName: String) {
        // Only uploads under "sfzzfm" go on to recognition; every other upload ends here and
        // closes the progress dialog.
        if (bean.label != "sfzzfm") {
            progress.cancel()
            return
        }
        httpPost("/system/credit/getIdentifyIdCard")
            .param("id", bean.id).param("label", "sfzzm").param("fileName", fileName)
            .error(object : StringCallBack {
                override fun logic(s: String?) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    if (bean.success) {
                        // Recognised values overwrite the fields only when non-empty, and the text
                        // listeners then mark the form modified.
                        if (bean.getString("name").isNotEmpty())
                            formName.text = bean.getString("name")
                        if (bean.getString("id_no").isNotEmpty())
                            formIdCard.text = bean.getString("id_no")
                    } else {
                        toast(bean.msg)
                    }
                }
            })
    }

    override fun onBackPressed() {
        if (isModify) {
            UIDialog.show(activity, "是否放弃本次编辑", object : CallBack {
                override fun run() {
                    // Calls the superclass directly so that confirming leaves the screen instead
                    // of prompting again.
                    super@FoundCompleteActivity.onBackPressed()
                }
            })
        } else {
            super.onBackPressed()
        }

    }

    override fun onDestroy() {
        // Clears ImgUtil's temporary data when the screen is destroyed.
        ImgUtil.clearTemp()
        super.onDestroy()
    }
}
