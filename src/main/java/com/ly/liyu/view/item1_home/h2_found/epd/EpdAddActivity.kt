/*
 * Collects a credit-query application from one form and submits it in two HTTP steps. Each choice
 * dialog writes a display name into a form view's text and a code into its tag. Borrower,
 * co-repayer and guarantor materials come back from EpdCompleteActivity as a name plus a data
 * string. okTest builds the shared data Json from those tags and calls the check endpoint, and
 * only a not-same answer goes on to ok(), which posts that same data. isChange records any edit so
 * that leaving the form asks for confirmation first.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.dialog.UIDialog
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

class EpdAddActivity : BaseActivity() {
    // Set by every selection or material callback; onBackPressed reads it to decide whether to
    // confirm before leaving.
    var isChange = false

    private lateinit var recyclerView1: RecyclerView
    // Co-repayer materials: each TextSignBean pairs a label with the data string returned by
    // EpdCompleteActivity.
    val list1 = ArrayList<TextSignBean>()

    private lateinit var recyclerView2: RecyclerView
    // Guarantor materials, kept the same way as list1.
    val list2 = ArrayList<TextSignBean>()

    // Filled by okTest and posted by both okTest and ok, so ok must only run after okTest has
    // built it.
    private val data = Json()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_add_activity)
        init()
        initSelecter()
        initEvent()
    }

    private fun init() {
        // Opens the borrower material screen with type 1, passing the current tag as "data" so
        // existing material can be edited rather than re-entered.
        formLoanerData.setDelayClickListener {
            test {
                startActivityForCallback(
                    activity,
                    Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("type", 1)
                        .putExtra("signType", formSignType.tagString)
                        .putExtra("data", formLoanerData.tagString)
                ) { resultCode, intent ->
                    if (resultCode == Activity.RESULT_OK) {
                        isChange = true
                        // The returned data string goes into the tag, which okTest later wraps as
                        // the first entry of customerInfos, and the returned name goes into the
                        // text.
                        formLoanerData.tag = intent!!.getStringExtra("data")
                        formLoanerData.text = intent.getStringExtra("name")
                    }
                }
            }
        }
        // Co-repayer section: its list is list1 and it launches the material screen with type 3.
        recyclerView1 =
            initDadaAddLogic(
                R.mipmap.found_epd_2,
                "共同还款人征信材料",
                layoutDataAddPayer,
                list1,
                3
            )
        // Guarantor section: its list is list2 and it launches the material screen with type 2.
        recyclerView2 =
            initDadaAddLogic(
                R.mipmap.found_epd_3,
                "担保人征信材料",
                layoutDataAddGuarantor,
                list2,
                2
            )
    }


    private fun initSelecter() {
        val businessTypeSelecterNew =
            SelectNormalDialog(activity, "new_car_type_credit") { position, item ->
                isChange = true
                formBusinessType.text = item.name
                formBusinessType.tag = item.code
            }
        val businessTypeSelecterOld =
            SelectNormalDialog(activity, "old_car_type_credit") { position, item ->
                isChange = true
                formBusinessType.text = item.name
                formBusinessType.tag = item.code

            }
        // 1 selects the new-car business types, 2 the old-car ones
        var busiTypeNewOrOld = 0
        // A product choice also fixes which business-type dialog applies and is the key for the
        // location picker, so any business type and location chosen earlier are cleared here.
        val productSelecter = SelectProductBankDialog(activity, 1) { position, item ->
            isChange = true
            formProduct.text = item.name
            formProduct.tag = item.code
            formBank.text = item.getString("bankName")
            formBank.tag = item.getString("bank")
            // For example, a product whose busiTypeNewOrOld is 2 makes the next formBusinessType
            // tap open businessTypeSelecterOld.
            busiTypeNewOrOld = item.getInt("busiTypeNewOrOld")
            formBusinessType.text = ""
            formBusinessType.tag = ""
            formLocation.text = ""
            formLocation.tag = ""

        }
        val signSelecter = SelectNormalDialog(activity, "credit_sign_way") { _, item ->
            isChange = true
            formSignType.text = item.name
            formSignType.tag = item.code
            // Changing the sign way discards every material collected so far, because each was
            // made for the earlier signType.
            list1.clear()
            list2.clear()
            formLoanerData.tag = null
            formLoanerData.text = ""
            // notifyDataSetChanged fires the onChanged observer registered in initDadaAddLogic,
            // which refreshes each section's count.
            recyclerView1.adapter?.notifyDataSetChanged()
            recyclerView2.adapter?.notifyDataSetChanged()
        }
        val businessModeSelecter = SelectNormalDialog(activity, "credit_business_mode") { _, item ->
            isChange = true
            formBusinessMode.text = item.name
            formBusinessMode.tag = item.code

        }
        val productLocationPicker =
            PickerProductLocationDialog(activity) { options1, options2, options3, item1, item2, item3 ->
                isChange = true
                formLocation.text = item1.name + " " + item2.name + " " + item3.name
                formLocation.tag = item3.code
            }
        val loanTypeSelecter = SelectNormalDialog(activity, "lending_way") { _, item ->
            isChange = true
            formLoanType.text = item.name
            formLoanType.tag = item.code
            // Same reset as for the sign way, since the "isps" flag passed to the material screen
            // comes from this choice.
            list1.clear()
            list2.clear()
            formLoanerData.tag = null
            formLoanerData.text = ""
            recyclerView1.adapter?.notifyDataSetChanged()
            recyclerView2.adapter?.notifyDataSetChanged()
        }

        formProduct.setOnClickListener {
            productSelecter.show()
        }
        formSignType.setOnClickListener {
            signSelecter.show()
        }
        formBusinessType.setOnClickListener {
            // busiTypeNewOrOld is still 0 until a product has been picked, so this falls through
            // to the toast.
            when (busiTypeNewOrOld) {
                1 -> {
                    businessTypeSelecterNew.show()
                }
                2 -> {
                    businessTypeSelecterOld.show()
                }
                else -> {
                    toast("请先选择金融产品")
                }
            }

        }

        formBusinessMode.setOnClickListener {
            businessModeSelecter.show()
        }

        formLocation.setOnClickListener {
            // The location picker needs the product code, so it is only offered once a product tag
            // exists.
            if (formProduct.tag != null) {
                productLocationPicker.show(formProduct.tagString!!)
            } else {
                toast("请先选择金融产品")
            }
        }
        formLoanType.setOnClickListener {
            // The confirmation is asked whenever borrower, co-repayer or guarantor materials exist,
            // since picking a new lending way clears them.
            if (list1.isEmpty() && list2.isEmpty() && formLoanerData.tag == null) {
                loanTypeSelecter.show()
            } else {
                UIDialog.show(activity, "修改放款方式，会清除关联人信息", CallBack {
                    loanTypeSelecter.show()
                })
            }
        }
    }

    // Runs the action only when a sign way has been chosen, since every material screen receives
    // it as the "signType" extra.
    fun test(action: () -> Unit) {
        if (formSignType.text.isEmpty()) {
            toast("请先选择签约方式")
        } else {
            action()
        }
    }

    private fun initEvent() {
        // Cancel goes through onBackPressed, so it gets the same discard confirmation as the back
        // key.
        buttonCancel.setDelayClickListener {
            onBackPressed()
        }
        buttonOk.setDelayClickListener(50L, 2000L) {
            // okTest runs inside safe, so a failure while validating or building the request stays
            // within this handler.
            safe {
                okTest()
            }

        }
    }

    fun okTest() {
        // Each required field is checked in form order, each with its own message passed along
        // with mToast.
        formProduct.tagString.testString(mToast, "请选择金融产品")
        formBank.text.testString(mToast, "请选择经办银行")
        formSignType.text.testString(mToast, "请选择签约方式")
        formBusinessType.text.testString(mToast, "请选择业务类型")
        formBusinessMode.text.testString(mToast, "请选择业务模式")
        formLoanerData.text.testString(mToast, "请添加借款人征信材料")
        formLocation.text.testString(mToast, "请选择业务所在区域")
        formLoanType.text.testString(mToast, "请选择放款方式")
        // Later put calls for the same keys overwrite the earlier ones. customerInfos lists the
        // borrower first, then list1, then list2; for example, one borrower, two co-repayers and
        // one guarantor give four entries.
        data
            .put("productId", formProduct.tagString)
            .put("bank", formBank.tagString)
            .put("signWay", formSignType.tagString)
            .put("businessType", formBusinessType.tagString)
            .put("businessMode", formBusinessMode.tagString)
            .put("applyCity", formLocation.tagString)
            .put("lendingWay", formLoanType.tagString)
            .put(
                "customerInfos", JsonArray()
                    .put(Json(formLoanerData.tagString))
                    .putAll(list1.map { Json(it.data) })
                    .putAll(list2.map { Json(it.data) })
            )
            .toString()
        // The progress is cancelled on every path here except the not-same one, where ok()
        // continues with the same progress and cancels it.
        progress.show()
        httpPost("/system/eCredit/check/same")
            .param("data", data)
            .error(StringCallBack { _ ->
                progress.cancel()
                toast("网络连接失败，请检查网络")
            })
            .okBean(NetCallBack {
                if (it.success) {
                    // An isSame answer stops the submission and shows the returned customerName
                    // instead of calling ok().
                    if (it.getBoolean("isSame")) {
                        progress.cancel()
                        UIDialog.showSingle(
                            activity,
                            "${it.getString("customerName")}已经查询过征信",
                            CallBack {})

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
        httpPost("/system/eCredit/exec/credit")
            .param("data", data)
            .error(StringCallBack { _ ->
                progress.cancel()
                toast("网络连接失败，请检查网络")
            })
            .okBean(NetCallBack {
                // Both outcomes end the shared progress opened in okTest.
                progress.cancel()
                if (it.success) {
                    toast("添加成功")
                    // After the delay, the "refresh_epd" bus event is posted and then the screen
                    // closes.
                    500L.delay {
                        postBus("refresh_epd")
                        finish()
                    }
                } else {
                    toast(it.msg)
                }
            })
    }

    override fun onBackPressed() {
        // The dialog's callback is the only path to super.onBackPressed when there are edits, so
        // dismissing it keeps the user on the form.
        if (isChange) {
            UIDialog.show(activity, "是否放弃本次征信查询", CallBack {
                super.onBackPressed()
            })
        } else {
            super.onBackPressed()
        }
    }

    // Wires one material section: icon, title, count badge, add button and an editable, deletable
    // list. Results from EpdCompleteActivity are appended or replaced in the given list, and the
    // count is kept in step. Returns the section's RecyclerView so the sign-way and lending-way
    // resets can notify it.
    private fun initDadaAddLogic(
        resId: Int,
        title: String,
        layout: View,
        list: ArrayList<TextSignBean>,
        type: Int
    ): RecyclerView {

        val button = layout.findViewById<View>(R.id.buttonAdd)
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = list.size.toString()

        // Shows the size and hides the badge at zero; for example, an empty list hides it, and one
        // added item shows "1".
        val refreshCount: () -> Unit = {
            textCount.text = list.size.toString()
            textCount.setVisible(list.size > 0)
        }

        refreshCount()

        button.setDelayClickListener {
            test {
                startActivityForCallback(
                    activity,
                    Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("signType", formSignType.tagString)
                        .putExtra("isps", formLoanType.tagString == "1")
                ) { resultCode, intent ->
                    if (resultCode == Activity.RESULT_OK) {
                        isChange = true
                        list.add(
                            TextSignBean(
                                intent!!.getStringExtra("name") + "-材料",
                                intent.getStringExtra("data")
                            )
                        )
                        // notifyItemInserted does not trigger the onChanged observer, so the count
                        // is refreshed explicitly.
                        recyclerView.adapter?.notifyItemInserted(list.size - 1)
                        refreshCount()
                    }
                }
            }
        }

        recyclerView.init(activity, true)
        // The adapter's callback refreshes the count after it changes the list.
        recyclerView.adapter = TextDeleteAdapter(activity, list) {
            refreshCount()
        }
        // Catches full-list notifications, such as the clears made by the sign-way and lending-way
        // dialogs.
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                refreshCount()
            }
        })
        // Tapping item i reopens the material screen with that item's data, and the result
        // replaces the entry at the same index, so the count stays the same.
        recyclerView.addOnItemChildClickListener { i ->
            test {
                startActivityForCallback(
                    activity,
                    Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("signType", formSignType.tagString)
                        .putExtra("data", list[i].data)
                        .putExtra("isps", formLoanType.tagString == "1")
                ) { resultCode, intent ->
                    if (resultCode == Activity.RESULT_OK) {
                        isChange = true
                        list[i] = TextSignBean(
                            intent!!.getStringExtra("name") + "-材料",
                            intent.getStringExtra("data")
                        )

                        recyclerView.adapter?.notifyItemChanged(i)
                    }
                }
            }
        }
        return recyclerView
    }
}
