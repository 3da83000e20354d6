/*
 * Loads an order's credit material from the server by the intent's "id", fills the read-only form
 * fields, and lets the user add or edit co-repayer and guarantor entries through
 * FoundCompleteActivity callbacks. Those entries live in list1 and list2, each bound to its own
 * RecyclerView by initDadaAddLogic, and every add or edit sets isChange. On confirm, okTest puts
 * the two lists into data's customerInfos, asks the server whether anyone was already queried, and
 * calls ok to submit only if not. A successful submit posts "refresh_found" on the bus and closes
 * the screen.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.UIDialog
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
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.found_update_activity.*

class FoundApplyActivity : BaseActivity() {

    // Set only by the add and edit callbacks; it gates submission in okTest and the discard dialog
    // in onBackPressed. Deleting entries never sets or clears it.
    private var isChange = false
    private var recyclerView1: RecyclerView? = null
    private var recyclerView2: RecyclerView? = null
    // list1 holds the type 3 section and list2 the type 2 section; each TextSignBean.data keeps
    // the JSON string returned by FoundCompleteActivity, which okTest parses back into Json.
    private val list1 = arrayListOf<TextSignBean>()
    private val list2 = arrayListOf<TextSignBean>()

    // Replaced wholesale by the server payload in loadData and later sent back with its
    // customerInfos overwritten.
    private var data = Json()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_update_activity)
        titleView.setTitle("补查关联人")
        loadData()
        initEvent()
    }

    private fun loadData() {
        progress.show()
        httpPost("/system/oCredit/material").param(
            "orderId",
            intent.getStringExtra("id")
        ).error {
            progress.cancel()
            toast("网络连接失败，请检查网络")
        }.okBean {
            progress.cancel()
            // initData runs only after a successful response, so the form, the lists and the
            // section click handlers stay unset when loading fails.
            if (it.success) {
                data = it.data
                initData()
            } else toast(it.msg)
        }
    }

    private fun initData() {
        formProduct.setText(data.optString("productName"))
        formBank.setText(data.optString("bankLabel"))
        formSignType.setText(data.optString("signWayLabel"))
        formBusinessType.setText(data.optString("businessTypeLabel"))
        formBusinessMode.setText(data.optString("businessModeLabel"))
        formLocation.setText(data.optString("applyCityDesc"))
        // The raw signWay code is kept in the tag while the label is shown as text.
        formSignType.tag = data.optString("signWay")
        // If several customers have customerType 1, the last one wins; if none match,
        // formLoanerData gets no text or tag.
        data.optArray("customerInfos").forEach {
            if (it.optInt("customerType") == 1) {
                formLoanerData.setText(it.optString("name"))
                formLoanerData.tag = it.toString()
            }
        }
        formLoanerData.setDelayClickListener {
            startActivity(Intent(activity, FoundCompleteActivity::class.java)
                .putExtra("isInfo", true)
                .putExtra("type", 1)
                .putExtra("data", formLoanerData.getTagString()))
        }
        // The last argument is forwarded as the "type" extra for both adding and editing in that
        // section.
        recyclerView1 = initDadaAddLogic(
            R.mipmap.found_epd_2,
            "共同还款人征信材料",
            layoutDataAddPayer,
            list1,
            3
        )
        recyclerView2 = initDadaAddLogic(
            R.mipmap.found_epd_3,
            "担保人征信材料",
            layoutDataAddGuarantor,
            list2,
            2
        )
    }

    private fun initEvent() {
        buttonCancel.setDelayClickListener {
            onBackPressed()
        }
        buttonOk.setDelayClickListener(50, 2000) {
            safe { okTest() }
        }
    }

    fun okTest() {
        if (!isChange) return toast("您尚未编辑信息")
        if (list1.isEmpty() && list2.isEmpty()) return toast("请先添加补查人")
        // The loaded customerInfos array, including the customerType 1 entry, is replaced by list1
        // entries followed by list2 entries.
        data.put(
            "customerInfos",
            JsonArray().putAll(list1.map { Json(it.data) }).putAll(list2.map { Json(it.data) })
        ).toString()
        // The progress stays shown when the check passes, because ok cancels it only after the
        // second request finishes.
        progress.show()
        httpPost("/system/oCredit/check/same").param("data", data).error {
            progress.cancel()
            toast("网络连接失败，请检查网络")
        }.okBean {
            if (it.success) {
                // When isSame is true, a dialog naming customerName is shown and nothing is
                // submitted.
                if (it.getBoolean("isSame")) {
                    progress.cancel()
                    UIDialog.showSingle(activity, "${it.getString("customerName")}已经查询过征信") {
                    }
                } else ok()
            } else {
                progress.cancel()
                toast(it.msg)
            }
        }
    }

    private fun ok() {
        httpPost("/system/oCredit/exec/supply/credit").param("data", data).error {
            progress.cancel()
            toast("网络连接失败，请检查网络")
        }.okBean {
            progress.cancel()
            if (it.success) {
                toast("补查成功")
                // The bus event and finish run 500 ms after the success toast.
                delay(500) {
                    postBus("refresh_found")
                    finish()
                }
            } else toast(it.msg)
        }
    }

    override fun onBackPressed() {
        if (isChange) {
            // Confirming calls super.onBackPressed directly, so this override's check is not
            // entered again.
            UIDialog.show(activity, "是否放弃本次征信查询") {
                kotlin.run { super.onBackPressed() }
            }
        } else super.onBackPressed()
    }

    // Wires one section layout: it sets the icon, title and count, and hooks its add button and
    // item clicks to FoundCompleteActivity. The list is shared by reference with the adapter and
    // the callbacks, so every change made here is what okTest submits.
    private fun initDadaAddLogic(
        resId: Int,
        title: String,
        layout: View,
        list: ArrayList<TextSignBean>,
        type: Int
    ): RecyclerView {
        val button = layout.findViewById<View>(R.id.textAdd)
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = list.size.toString()
        // Shows the count only when the list is non-empty; after the first add, size 1 makes "1"
        // visible.
        val refreshCount: () -> Unit = {
            textCount.text = list.size.toString()
            textCount.setVisible(list.size > 0)
        }
        refreshCount()
        button.setDelayClickListener {
            activity.startActivityForCallback(
                Intent(activity, FoundCompleteActivity::class.java)
                    .putExtra("type", type)
            ) { result, data ->
                if (result == RESULT_OK) {
                    isChange = true
                    list.add(
                        TextSignBean(
                            "${data!!.getStringExtra("name")}-材料",
                            data.getStringExtra("data")
                        )
                    )
                    // The entry was appended, so it sits at size - 1; a third entry is inserted at
                    // position 2.
                    recyclerView.adapter?.notifyItemInserted(list.size - 1)
                    refreshCount()
                }
            }
        }
        recyclerView.init(activity, true)
        // The adapter works on the same list, and its callback refreshes the count text.
        recyclerView.adapter = TextDeleteAdapter(activity, list) {
            refreshCount()
        }
        // Editing passes the entry's stored data and replaces the entry at the clicked position,
        // adding the same "-材料" suffix to the name as a new entry gets.
        recyclerView.addOnItemChildClickListener { position ->
            activity.startActivityForCallback(
                Intent(activity, FoundCompleteActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("data", list[position].data)
            ) { result, data ->
                if (result == RESULT_OK) {
                    isChange = true
                    list[position] = TextSignBean(
                        "${data!!.getStringExtra("name")}-材料",
                        data.getStringExtra("data")
                    )
                    recyclerView.adapter?.notifyItemChanged(position)
                }
            }
        }
        return recyclerView
    }

}
