/*
 * Loads the credit-query materials of one order, whose id comes from the "id" intent extra, and
 * lets the user edit and resubmit them. On a successful load, initData fills the read-only form
 * fields and sorts the customerInfos entries into one borrower form and two editable lists. Edits
 * made in FoundCompleteActivity write JSON strings back into the form tag or the list beans and
 * set isChange. The OK button merges those strings back into data, posts a duplicate check, and
 * then posts the update. On success it broadcasts "refresh_found" and finishes.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.R
import com.ly.liyu.view.pub.TextDeleteAdapter
import com.ly.liyu.view.pub.TextSignBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.ext.view.tagString
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import java.util.ArrayList

/**
 * 修改征信查询资料页面
 */
class FoundUpdateActivity : BaseActivity() {
    /**
     * Set to true by any accepted edit or adapter callback. It gates submission in okTest and the
     * confirmation dialog in onBackPressed.
     */
    var isChange = false
    private lateinit var recyclerView1: RecyclerView
    private lateinit var recyclerView2: RecyclerView

    /**
     * list1 receives customerType 3 entries and list2 customerType 2 entries. Each bean keeps that
     * customer's whole JSON as a string in data.
     */
    private val list1 = arrayListOf<TextSignBean>()
    private val list2 = arrayListOf<TextSignBean>()

    /**
     * Holds the server response. loadData replaces it, and okTest overwrites its customerInfos in
     * place before both requests send it.
     */
    private var data = Json()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_update_activity)

        loadData()
        initEvent()
    }

    private fun loadData() {
        // The spinner is cancelled in both callbacks of this request.
        progress.show()

        httpPost("/system/oCredit/material")
            .param("orderId", intent.getStringExtra("id"))
            .error(StringCallBack {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            })
            .okBean(NetCallBack {
                progress.cancel()
                if (it.success) {
                    // initData runs only on success, so on failure no edit listeners exist and
                    // isChange stays false, which makes okTest return early.
                    data = it.data
                    initData()
                } else {
                    toast(it.msg)
                }
            })
    }

    private fun initData() {
        findViewById<FormView>(R.id.formProduct).text = data.optString("productName")
        findViewById<FormView>(R.id.formBank).text = data.optString("bankLabel")
        findViewById<FormView>(R.id.formSignType).text = data.optString("signWayLabel")
        findViewById<FormView>(R.id.formBusinessType).text = data.optString("businessTypeLabel")
        findViewById<FormView>(R.id.formBusinessMode).text = data.optString("businessModeLabel")
        findViewById<FormView>(R.id.formLocation).text = data.optString("applyCityDesc")
        findViewById<FormView>(R.id.formSignType).tag = data.optString("signWay")

        // Entries whose customerType is not 1, 2 or 3 are skipped here. They are therefore missing
        // from the customerInfos array that okTest rebuilds. If several entries have type 1, the
        // last one wins.
        data.optArray("customerInfos").forEach {
            when (it.optInt("customerType")) {
                1 -> {
                    val formLoanerData = findViewById<FormView>(R.id.formLoanerData)
                    formLoanerData.text = it.optString("name")
                    // The tag carries the borrower's full JSON string. It is passed to the editor
                    // and read back by okTest.
                    formLoanerData.tag = it.toString()

                    // When the key is absent, the form's enabled state and the status label are
                    // left as the layout set them. Otherwise, the form is enabled only when the
                    // status equals 12.
                    if (it.has("creditReportStatus")) {
                        val creditReportStatus = it.optInt("creditReportStatus")
                        formLoanerData.isEnabled = creditReportStatus == 12
                        val textStatus = it.optString("creditReportStatusLabel")

                        val textLoanerSign = findViewById<TextView>(R.id.textLoanerSign)
                        textLoanerSign.text = textStatus
                        textLoanerSign.setVisible(textStatus.isNotEmpty())
                    }
                }
                2 -> list2.add(TextSignBean("${it.getString("name")}-材料", it.toString()))
                3 -> list1.add(TextSignBean("${it.getString("name")}-材料", it.toString()))
            }
        }

        val formLoanerData = findViewById<FormView>(R.id.formLoanerData)
        formLoanerData.setDelayClickListener {
            if (formLoanerData.isEnabled) {
                activity.startActivityForCallback(
                        Intent(activity, FoundCompleteActivity::class.java).putExtra("type", 1).putExtra("data", formLoanerData.tagString))
                { code, bean ->
                    if (code == RESULT_OK) {
                        isChange = true
                        // Stores the edited JSON so that okTest submits it instead of the loaded
                        // copy.
                        formLoanerData.tag = bean!!.getStringExtra("data")
                        formLoanerData.text = bean.getStringExtra("name")
                    }
                }
            }
        }

        // The last argument is passed to FoundCompleteActivity as "type" and matches the
        // customerType that filled each list.
        recyclerView1 = initDadaAddLogic(R.mipmap.found_epd_2, "共同还款人征信材料", findViewById(R.id.layoutDataAddPayer), list1, 3)
        recyclerView2 = initDadaAddLogic(R.mipmap.found_epd_3, "担保人征信材料", findViewById(R.id.layoutDataAddGuarantor), list2, 2)
    }

    private fun initEvent() {
        findViewById<Button>(R.id.buttonCancel).setDelayClickListener { finish() }

        findViewById<Button>(R.id.buttonOk).setDelayClickListener(50, 2000) {
            safe { okTest() }
        }
    }

    fun okTest() {
        if (!isChange) {
            toast("您尚未编辑信息")
            return
        }

        val formLoanerData = findViewById<FormView>(R.id.formLoanerData)
        val json = Json(formLoanerData.tagString)
        // creditReportStatus is stripped from every customer before submitting, and again for the
        // list entries below.
        json.remove("creditReportStatus")

        // 借款人、共同还款人、担保人资料合并提交
        data.put("customerInfos", JsonArray().put(json)
                .putAll(list1.map {
                    val bean = Json(it.data)
                    bean.remove("creditReportStatus")
                    bean
                })
                .putAll(list2.map {
                    val bean = Json(it.data)
                    bean.remove("creditReportStatus")
                    bean
                })).toString()

        progress.show()
        httpPost("/system/oCredit/check/same").param("data", data)
                .error(StringCallBack {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                })
                .okBean(NetCallBack {
                    // If the check says the customer is not a duplicate, the spinner stays
                    // visible, because ok() continues the request and cancels it in its own
                    // callbacks.
                    if (it.success) {
                        if (it.getBoolean("isSame")) {
                            progress.cancel()
                            UIDialog.showSingle(activity, "${it.getString("customerName")}已经查询过征信", CallBack { })
                        } else {
                            ok()
                        }
                    } else {
                        progress.cancel()
                        toast(it.msg)
                    }
                })
    }

    private fun ok() {
        httpPost("/system/oCredit/update/credit").param("data", data)
            .error(StringCallBack {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            })
            .okBean(NetCallBack {
                progress.cancel()
                if (it.success) {
                    toast("更新成功")
                    // Waits 500 ms after the toast, then posts "refresh_found" and closes the
                    // screen.
                    500L.delay {
                        postBus("refresh_found")
                        finish()
                    }
                } else {
                    toast(it.msg)
                }
            })
    }

    override fun onBackPressed() {
        if (isChange) {
            // Leaving happens only through the dialog callback, which calls the default back
            // handling.
            UIDialog.show(activity, "是否放弃本次征信查询", CallBack { super.onBackPressed() })
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initDadaAddLogic(resId: Int, title: String, layout: View, list: ArrayList<TextSignBean>, type: Int): RecyclerView {
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(com.ly.baselibrary.R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(com.ysxc.ecarloan.R.id.recyclerView)

        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = "${list.size}"

        // Recomputes the badge from the live list. For example, size 0 hides it and size 2 shows
        // "2".
        val refreshCount = {
            textCount.text = "${list.size}"
            textCount.setVisible(0 < list.size)
        }

        refreshCount()

        recyclerView.init(activity, isScroll = true)
        // The adapter's callback marks the screen changed and refreshes the badge.
        recyclerView.adapter = TextDeleteAdapter(activity, list) {
            isChange = true
            refreshCount()
        }

        recyclerView.addOnItemChildClickListener {
            // Only items whose creditReportStatus equals 12 open the editor. Other taps do
            // nothing.
            if (list[it].creditReportStatus == 12) {
                activity.startActivityForCallback(
                        Intent(activity, FoundCompleteActivity::class.java).putExtra("type", type).putExtra("data", list[it].data))
                { code, bean ->
                    if (code == RESULT_OK) {
                        isChange = true
                        // The position captured at click time is overwritten with a new bean built
                        // the same way as in initData. Only that row is then redrawn.
                        list[it] = TextSignBean("${bean!!.getStringExtra("name")}-材料", bean.getStringExtra("data"))
                        recyclerView.adapter?.notifyItemChanged(it)
                    }
                }
            }
        }

        return recyclerView
    }
}
