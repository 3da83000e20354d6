/*
 * Runs a credit-inquiry form: the user picks a financial product, sign method, business type,
 * business mode and region, and adds a borrower record plus lists of co-repayer and guarantor
 * records, each filled in FoundCompleteActivity and returned as a JSON string. A sign method must
 * be chosen before any record screen opens, and changing it clears every record. On confirm,
 * okTest validates the fields, builds the payload in data and posts a duplicate check. Only a
 * non-duplicate result reaches ok(), which submits, broadcasts "refresh_found" and finishes.
 * isChange records any edit, so leaving asks for confirmation.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.PickerProductLocationDialog
import com.ly.liyu.view.pub.SelectNormalDialog
import com.ly.liyu.view.pub.SelectProductBankDialog
import com.ly.liyu.view.pub.TextDeleteAdapter
import com.ly.liyu.view.pub.TextSignBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.app.testString
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.ext.view.tagString
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.found_add_activity.*

/**
 * 新徵信-徵信查詢
 */
class FoundAddActivity : BaseActivity() {
    // Assigned by initDadaAddLogic in init, and read by the sign-method callback to refresh both
    // lists after it clears them.
    private lateinit var recyclerView1: RecyclerView
    private lateinit var recyclerView2: RecyclerView
    private val list1 = ArrayList<TextSignBean>()//共同還款
    private val list2 = ArrayList<TextSignBean>()//擔保人
    // Only ever set to true, by the selection and record callbacks; onBackPressed reads it.
    private var isChange = false
    // Filled in by okTest and sent again unchanged by ok(), so the checked payload and the
    // submitted payload are the same object.
    private var data = Json()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_add_activity)
        // init must come first because the sign-method callback registered in initSelecter uses
        // the lateinit recyclerView1 and recyclerView2.
        init()
        initSelecter()
        initEvent()
    }

    private fun init() {
        formLoanerData.setDelayClickListener {
            test {
                // Sends type 1 with the current borrower JSON from the tag, so an existing record
                // opens prefilled. On RESULT_OK the returned JSON goes into the tag and the name
                // becomes the visible text.
                activity.startActivityForCallback(Intent(activity, FoundCompleteActivity::class.java)
                        .putExtra("type", 1)
                        .putExtra("data", formLoanerData.tagString)) { t1, t2 ->
                    if (t1 == Activity.RESULT_OK) {
                        isChange = true
                        formLoanerData.tag = t2!!.getStringExtra("data")
                        formLoanerData.text = t2.getStringExtra("name")
                    }
                }
            }
        }
        // The last argument is passed to FoundCompleteActivity as the "type" extra: 3 for
        // co-repayers and 2 for guarantors.
        recyclerView1 = initDadaAddLogic(R.mipmap.found_epd_2, "共同还款人征信材料", layoutDataAddPayer, list1, 3)
        recyclerView2 = initDadaAddLogic(R.mipmap.found_epd_3, "担保人征信材料", layoutDataAddGuarantor, list2, 2)
    }

    private fun initSelecter() {
        // Captured by the closures below and set from the chosen product. 1 opens the new-car
        // list, 2 the old-car list, and anything else, including the starting 0, only shows a
        // toast.
        var busiTypeNewOrOld = 0
        val businessTypeSelecterNew = SelectNormalDialog(activity, "new_car_type_credit") { _, t ->
            isChange = true
            formBusinessType.text = t.name
            formBusinessType.tag = t.code
        }


        val businessTypeSelecterOld = SelectNormalDialog(activity, "old_car_type_credit") { _, t ->
            isChange = true
            formBusinessType.text = t.name
            formBusinessType.tag = t.code
        }


        // Choosing a product also sets the bank and clears business type and location, because
        // both depend on the product. Example: a product whose busiTypeNewOrOld is 2 makes the
        // business-type field open the "old_car_type_credit" list.
        val productSelecter = SelectProductBankDialog(activity, 3) { _, t ->
            isChange = true
            formProduct.text = t.name
            formProduct.tag = t.code
            formBank.text = t.getString("bankName")
            formBank.tag = t.getString("bank")
            busiTypeNewOrOld = t.getInt("busiTypeNewOrOld")
            formBusinessType.text = ""
            formBusinessType.tag = ""
            formLocation.text = ""
            formLocation.tag = ""
        }

        // Clears the borrower, both record lists and their counters, so no record entered under
        // the earlier sign method is kept.
        val signSelecter = SelectNormalDialog(activity, "old_credit_sign_way") { _, t ->
            isChange = true
            formSignType.text = t.name
            formSignType.tag = t.code
            list1.clear()
            list2.clear()
            formLoanerData.tag = null
            formLoanerData.text = ""
            recyclerView1.adapter?.notifyDataSetChanged()
            recyclerView2.adapter?.notifyDataSetChanged()
            layoutDataAddPayer.findViewById<TextView>(R.id.textCount).apply { text = "${list1.size}"; setVisible(list1.size > 0) }
            layoutDataAddGuarantor.findViewById<TextView>(R.id.textCount).apply { text = "${list2.size}"; setVisible(list2.size > 0) }
        }

        val businessModeSelecter = SelectNormalDialog(activity, "credit_business_mode") { _, t ->
            isChange = true
            formBusinessMode.text = t.name
            formBusinessMode.tag = t.code
        }

        val productLocationPicker = PickerProductLocationDialog(activity) { _, _, _, t1, t2, t3 ->
            isChange = true
            // The text joins the three level names, while the tag stores only the third level's
            // code, which becomes applyCity.
            formLocation.text = "${t1.name} ${t2.name} ${t3.name}"
            formLocation.tag = t3.code
        }
        formProduct.setOnClickListener { productSelecter.show() }
        formSignType.setOnClickListener { signSelecter.show() }
        formBusinessType.setOnClickListener {
            when (busiTypeNewOrOld) {
                1 -> businessTypeSelecterNew.show()
                2 -> businessTypeSelecterOld.show()
                else -> toast("请先选择金融产品")
            }
        }
        formBusinessMode.setOnClickListener { businessModeSelecter.show() }
        formLocation.setOnClickListener {
            // The picker needs the product code, so it stays closed until a product has been
            // chosen.
            if (formProduct.tag != null) {
                productLocationPicker.show(formProduct.tagString!!)
            } else {
                toast("请先选择金融产品")
            }

        }
        formLoanType.setVisible(false)
    }

    // Gate for every action that opens a record screen: when the sign-method text is empty it
    // shows a toast and skips the action.
    fun test(action: () -> Unit) {
        if (formSignType.text.isEmpty()) {
            toast("请先选择签约方式")
        } else {
            action()
        }
    }

    private fun initEvent() {
        buttonCancel.setDelayClickListener { onBackPressed() }
        // okTest runs inside safe.
        buttonOk.setDelayClickListener(50L, 2000L) { safe { okTest() } }
    }

    fun okTest() {
        // Each check pairs a field with the prompt shown when that field is empty; the product is
        // checked by its code tag, the others by their text.
        testString(formProduct.tagString, mToast, "请选择金融产品")
        testString(formBank.text, mToast, "请选择经办银行")

        testString(formSignType.text, mToast, "请选择签约方式")

        testString(formBusinessType.text, mToast, "请选择业务类型")
        testString(formBusinessMode.text, mToast, "请选择业务模式")

        testString(formLoanerData.text, mToast, "请添加借款人征信材料")
        testString(formLocation.text, mToast, "请选择业务所在区域")
        // customerInfos keeps the borrower first, then the co-repayers, then the guarantors.
        // Example: one borrower, two co-repayers and one guarantor give four entries, with the
        // guarantor at index 3.
        data.put("productId", formProduct.tagString)
                .put("bank", formBank.tagString)
                .put("signWay", formSignType.tagString)
                .put("businessType", formBusinessType.tagString)
                .put("businessMode", formBusinessMode.tagString)
                .put("applyCity", formLocation.tagString)
                .put("customerInfos", JsonArray()
                        .put(Json(formLoanerData.tagString))
                        .putAll(list1.map { Json(it.data) })
                        .putAll(list2.map { Json(it.data) })
                )
                .toString()
        //是否重复请求
        progress.show()
        // The progress dialog stays open when isSame is false, because ok() continues the same
        // request chain and closes it there.
        httpPost("/system/oCredit/check/same").param("data", data)
                .error { progress.cancel(); toast("网络连接失败，请检查网络") }
                .okBean {
                    if (it.success) {
                        if (it.getBoolean("isSame")) { //已经查询过征信
                            progress.cancel()
                            UIDialog.showSingle(activity, "${it.getString("customerName")}已经查询过征信") {}
                        } else ok()
                    } else {
                        progress.cancel()
                        toast(it.msg)
                    }
                }
    }

    // Submits the same data sent to the duplicate check. Every branch closes the progress dialog.
    private fun ok() {
        LogUtil.d(data)
        httpPost("/system/oCredit/exec/credit").param("data", data)
                .error { progress.cancel(); toast("网络连接失败，请检查网络") }
                .okBean {
                    progress.cancel()
                    if (it.success) {
                        toast("添加成功")
                        // Waits 500 ms after the success toast, then broadcasts "refresh_found"
                        // and closes the screen.
                        500L.delay {
                            postBus("refresh_found")
                            finish()
                        }
                    } else toast(it.msg)

                }
    }

    // Asks for confirmation before leaving only after some edit has set isChange; with no edits it
    // leaves at once.
    override fun onBackPressed() {
        if (isChange) {
            UIDialog.show(activity, "是否放弃本次征信查询") { super.onBackPressed() }
        } else super.onBackPressed()
    }

    // Wires one record section from the included layout: icon, title, count badge, add button and
    // list. It returns the list's RecyclerView so the sign-method reset can notify it.
    private fun initDadaAddLogic(resId: Int, title: String, layout: View,
                                 list: ArrayList<TextSignBean>, type: Int): RecyclerView {
        val button = layout.findViewById<View>(R.id.buttonAdd)
        val icon = layout.findViewById<ImageView>(R.id.imageIco)
        val title2 = layout.findViewById<TextView>(R.id.textTitle)
        val count = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        icon.setImageResource(resId)
        title2.text = title
        count.text = "${list.size}"
        // Shared by the add callback and the adapter's delete callback; the count is hidden while
        // the list is empty.
        fun refreshCount() {
            count.text = "${list.size}"
            count.setVisible(list.size > 0)
        }
        refreshCount()
        button.setDelayClickListener {
            test {
                activity.startActivityForCallback(Intent(activity, FoundCompleteActivity::class.java)
                        .putExtra("type", type)) { t1, t2 ->
                    if (t1 == Activity.RESULT_OK) {
                        isChange = true
                        // The display text is the returned name plus "-材料". The raw JSON goes in
                        // data, which okTest later wraps in Json.
                        list.add(TextSignBean("${t2!!.getStringExtra("name")}-材料", t2.getStringExtra("data")))
                        // Only inserts are notified here because the new entry is always appended
                        // at list.size - 1.
                        recyclerView.adapter?.notifyItemInserted(list.size - 1)
                        refreshCount()
                    }

                }
            }
        }

        // Reopens the record at position prefilled with its JSON and replaces it in place on
        // RESULT_OK. The count is unchanged, so it is not refreshed.
        fun go(position: Int) {
            activity.startActivityForCallback(Intent(activity, FoundCompleteActivity::class.java)
                    .putExtra("type", type)
                    .putExtra("data", list[position].data)) { t1, t2 ->
                if (t1 == Activity.RESULT_OK) {
                    isChange = true
                    list[position] = TextSignBean("${t2!!.getStringExtra("name")}-材料", t2.getStringExtra("data"))
                    recyclerView.adapter?.notifyItemChanged(position)
                }
            }
        }
        recyclerView.init(activity, true)
        // Deletes happen inside the adapter, which calls back here only so the count badge stays
        // in sync.
        recyclerView.adapter = TextDeleteAdapter(activity, list) { refreshCount() }
        // Editing an existing record also passes the sign-method gate.
        recyclerView.addOnItemChildClickListener { pos ->
            test { go(pos) }
        }
        return recyclerView
    }


}
