/*
 * Requests supplementary credit checks on people linked to an order. It posts the intent extra
 * "id" to the material endpoint, fills the form fields from the returned Json, and splits
 * customerInfos by customerType: type 1 goes to the borrower field, type 3 to the co-repayer list1
 * and type 2 to the guarantor list2. Each list is bound to its own add block by initDadaAddLogic,
 * where add and edit results from EpdCompleteActivity write back into the list and set isChange.
 * Confirming runs okTest, which rewrites customerInfos in data and posts it to the duplicate-check
 * endpoint, then ok() submits it.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.R
import com.ly.liyu.view.pub.TextDeleteAdapter
import com.ly.liyu.view.pub.TextSignBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.delay
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.setVisible
import com.fennetra.ext.view.init
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.app.postBus
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class EpdApplyActivity : BaseActivity() {

    /**
     * INFO_STATUS marks people loaded from the server who are shown and can be opened read-only
     * but are filtered out of the submitted customerInfos.
     */
    companion object {
        //只展示信息、不参与补查的人员状态
        const val INFO_STATUS = -123
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_update_activity)
        findViewById<TitleView>(R.id.titleView).setTitle("补查关联人")

        // loadData returns at once and initData runs only in the success callback. Until then data
        // is an empty Json and both lists are empty, while the buttons wired by initEvent already
        // respond.
        loadData()
        initEvent()
    }

    //展示需要查询的补充人员列表
    private val list1 = arrayListOf<TextSignBean>()
    /**
     * list2 holds guarantors (customerType 2) and list1 above holds co-repayers (customerType 3).
     * Both are shared by reference with the adapters built in initDadaAddLogic, so every change to
     * them must be followed by an adapter notify.
     */
    private val list2 = arrayListOf<TextSignBean>()
    private fun loadData() {
        getProgress().show()
        httpPost("/system/eCredit/material")
                .param("orderId", intent.getStringExtra("id"))
                .error { _ ->
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    getProgress().cancel()
                    if (it.success) {
                        // Replaces the empty Json the field starts with, and okTest later edits
                        // and resends this same object.
                        data = it.data
                        initData()
                    } else {
                        toast(it.msg)
                    }
                }
    }

    private var data = Json()

    private fun initData() {
        //数据显示
        findViewById<FormView>(R.id.formProduct).setText(data.optString("productName"))
        findViewById<FormView>(R.id.formBank).setText(data.optString("bankLabel"))
        findViewById<FormView>(R.id.formSignType).setText(data.optString("signWayLabel"))
        findViewById<FormView>(R.id.formBusinessType).setText(data.optString("businessTypeLabel"))
        findViewById<FormView>(R.id.formBusinessMode).setText(data.optString("businessModeLabel"))
        findViewById<FormView>(R.id.formLocation).setText(data.optString("applyCityDesc"))
        findViewById<FormView>(R.id.formLoanType).setText(data.optString("lendingWayLabel"))
        // The lending-way code kept as a tag is compared with "1" to build the isps extra for
        // EpdCompleteActivity.
        findViewById<FormView>(R.id.formLoanType).setTag(data.optString("lendingWayCode"))


        //签署方式
        findViewById<FormView>(R.id.formSignType).setTag(data.optString("signWay"))
        //借款人信息
        data.optArray("customerInfos").forEach {
            // Only types 1, 2 and 3 are handled. An entry with any other customerType is dropped
            // here and is not part of the customerInfos that okTest sends.
            when (it.optInt("customerType")) {
                1 -> {
                    findViewById<FormView>(R.id.formLoanerData).apply {
                        setText(it.optString("name"))
                        // The borrower's full JSON is kept as the tag so the click handler below
                        // can pass it to EpdCompleteActivity in info mode.
                        setTag(it.toString())
                    }
                }
                2 -> {
                    list2.add(TextSignBean(it.optString("name") + "-材料", it.toString(), true).apply {
                        // -123 here equals INFO_STATUS, so a guarantor loaded with creditStatus 99
                        // is shown but left out on submit.
                        if (creditStatus == 99) creditStatus = -123
                    })
                }
                3 -> {
                    list1.add(TextSignBean(it.optString("name") + "-材料", it.toString(), true).apply {
                        // Co-repayers whose creditStatus is 99 become info-only; any other status
                        // stays as loaded. This is the same rule as for guarantors.
                        if (creditStatus == 99) creditStatus = -123
                    })
                }
            }
        }

        findViewById<FormView>(R.id.formLoanerData).setDelayClickListener {
            //借款人信息
            startActivity(Intent(getActivity(), EpdCompleteActivity::class.java)
                    .putExtra("isInfo", true)
                    .putExtra("type", 1)
                    .putExtra("data", findViewById<FormView>(R.id.formLoanerData).getTagString()))
        }
        // The co-repayer block passes type 3 and the guarantor block passes type 2, the same codes
        // used when splitting customerInfos, so EpdCompleteActivity receives the matching customer
        // type.
        recyclerView1 = initDadaAddLogic(R.mipmap.found_epd_2, "共同还款人征信材料",
                findViewById<View>(R.id.layoutDataAddPayer), list1, 3)
        recyclerView2 = initDadaAddLogic(R.mipmap.found_epd_3, "担保人征信材料",
                findViewById(R.id.layoutDataAddGuarantor), list2, 2)
    }

    private fun initEvent() {
        //取消
        findViewById<Button>(R.id.buttonCancel).setDelayClickListener {
            onBackPressed()
        }

        //确定
        findViewById<Button>(R.id.buttonOk).setDelayClickListener(50, 2000) {
            safe {
                okTest()
            }
        }
    }

    fun okTest() {
        // isChange is set only by an add or edit result from EpdCompleteActivity, so a screen
        // where nothing was added or edited stops here.
        if (!isChange) {
            toast("您尚未编辑信息")
            return
        }

        if (list1.isEmpty() && list2.isEmpty()) {
            toast("请先添加补查人")
            return
        }

        // Replaces customerInfos with the non-info entries, co-repayers before guarantors. For
        // example, a list1 holding one loaded entry with status 99 and one added entry, with list2
        // empty, sends one item. The borrower entry is not put back.
        data.put("customerInfos", JsonArray().putAll(list1.filter { it.creditStatus != INFO_STATUS }.map { Json(it.data) })
                .putAll(list2.filter { it.creditStatus != INFO_STATUS }.map { Json(it.data) }))
                .toString()
        // The progress dialog stays up when the check passes, and ok() cancels it after the submit
        // request, so both requests share one spinner.
        getProgress().show()
        //检查是否已查询过征信
        httpPost("/system/eCredit/check/same")
                .param("data", data)
                .error { _ ->
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    if (it.success) {
                        // A duplicate stops the flow with a dialog naming customerName, and
                        // nothing is submitted.
                        if (it.getBoolean("isSame")) {
                            getProgress().cancel()
                            UIDialog.showSingle(getActivity(), it.getString("customerName") + "已经查询过征信") {}
                        } else {
                            ok()
                        }
                    } else {
                        getProgress().cancel()
                        toast(it.msg)
                    }
                }
    }

    private fun ok() {
        httpPost("/system/eCredit/exec/supply/credit")
                .param("data", data)
                .error { _ ->
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }.okBean {
                    getProgress().cancel()
                    if (it.success) {
                        toast("补查成功")
                        // The 500 ms wait keeps the toast visible before the refresh_epd bus event
                        // goes out and this screen closes.
                        delay(500) {
                            postBus("refresh_epd")
                            finish()
                        }
                    } else {
                        toast(it.msg)
                    }
                }
    }

    private var isChange = false

    override fun onBackPressed() {
        // After an add or edit, leaving needs confirmation, and the lambda passed to the dialog is
        // the only path to super.onBackPressed.
        if (isChange)
            UIDialog.show(getActivity(), "是否放弃本次征信查询") {
                super.onBackPressed()
            }
        else
            super.onBackPressed()
    }

    private var recyclerView1: RecyclerView? = null
    private var recyclerView2: RecyclerView? = null
    /**
     * Binds one add block to the given list: it sets the icon, title and count, wires the add,
     * edit and adapter callbacks, and returns the RecyclerView that is kept in recyclerView1 or
     * recyclerView2.
     */
    private fun initDadaAddLogic(resId: Int, title: String, layout: View, list: ArrayList<TextSignBean>, type: Int): RecyclerView {
        val button = layout.findViewById<View>(R.id.layoutAdd)
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = list.size.toString()

        // Shows the size and hides the badge when the list is empty: 0 entries gives "0" hidden,
        // and 2 gives "2" visible.
        val refreshCount = {
            textCount.text = list.size.toString()
            textCount.setVisible(list.size > 0)
        }
        refreshCount()

        // A new person opens EpdCompleteActivity with no data extra, the current sign type and
        // isApply true. isps is true only when the lending-way tag is "1".
        button.setDelayClickListener {
            //新增补查人
            getActivity().startActivityForCallback(Intent(getActivity(), EpdCompleteActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("signType", findViewById<FormView>(R.id.formSignType).getTagString())
                    .putExtra("isApply", true)
                    .putExtra("isps", findViewById<FormView>(R.id.formLoanType).getTagString() == "1")) { i, data ->
                if (i == Activity.RESULT_OK) {
                    isChange = true
                    // The returned name gets the "-材料" suffix like loaded entries. Appending and
                    // then notifying the last index keeps the adapter and the list in step.
                    list.add(TextSignBean(data!!.getStringExtra("name") + "-材料", data.getStringExtra("data")))
                    recyclerView.adapter?.notifyItemInserted(list.size - 1)
                    refreshCount()
                }
            }
        }

        recyclerView.init(getActivity(), true)
        // The adapter holds the same list, and its callback reruns refreshCount so the badge
        // follows changes made inside the adapter.
        recyclerView.adapter = TextDeleteAdapter(getActivity(), list) {
            refreshCount()
        }

        // Editing passes the chosen entry's data and opens it as info-only when its status is
        // INFO_STATUS.
        recyclerView.addOnItemChildClickListener { position ->
            getActivity().startActivityForCallback(Intent(getActivity(), EpdCompleteActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("signType", findViewById<FormView>(R.id.formSignType).getTagString())
                    .putExtra("data", list[position].data)
                    .putExtra("isApply", true)
                    .putExtra("isInfo", list[position].creditStatus == INFO_STATUS)
                    .putExtra("isps", findViewById<FormView>(R.id.formLoanType).getTagString() == "1")) { i, data ->
                if (i == Activity.RESULT_OK) {
                    isChange = true
                    // position is the one captured at click time. The entry is replaced in place
                    // and the size does not change, so only notifyItemChanged is needed.
                    list[position] = TextSignBean(data!!.getStringExtra("name") + "-材料", data.getStringExtra("data"))
                    recyclerView.adapter?.notifyItemChanged(position)
                }
            }
        }

        return recyclerView
    }
}
