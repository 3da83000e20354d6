/*
 * Loads one order's credit material by the "id" extra, fills the form and keeps each customer's
 * JSON in view tags and two row lists. Borrower, co-repayer and guarantor entries are edited in
 * EpdCompleteActivity, and each successful return or row deletion sets isChange. Submitting first
 * asks the server whether a customer was already queried and only then sends the update, posts
 * "refresh_epd" and finishes. initData runs only after loadData succeeds, so the edit listeners
 * and row lists are set up from the response.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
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
import com.fennetra.ext.view.init
import com.fennetra.ext.view.isVisible
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.tagString
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.found_update_activity.*

class EpdUpdateActivity : BaseActivity() {

    // Rows for customerType 3; each row's data is that customer's JSON string, sent in
    // customerInfos after the borrower.
    private val list1 = ArrayList<TextSignBean>() //还贷人
    // Rows for customerType 2; may stay empty, and then adds nothing to the request array.
    private val list2 = ArrayList<TextSignBean>() //担保人
    // Stays an empty Json until the material request succeeds; okTest copies orderId, productId,
    // bank and the other order fields from it.
    private var data = Json()
    private lateinit var recyclerView1: RecyclerView
    private lateinit var recyclerView2: RecyclerView
    // Gates both submitting and the back-press confirmation, so every path that alters customer
    // data must set it.
    var isChange = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_update_activity)
        // The request is asynchronous: the buttons are wired at once, but the form fields only get
        // values and listeners when the response succeeds.
        loadData()
        initEvent()
    }

    private fun loadData() {
        val id = intent.getStringExtra("id")
        getProgress().show()
        httpPost("/system/eCredit/material")
            .param("orderId", id)
            .error(object : StringCallBack {
                override fun logic(ex: String) {
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    getProgress().cancel()
                    // On failure only the message is shown, and the form stays blank.
                    if (bean.success) {
                        data = bean.data
                        initData()
                    } else
                        toast(bean.msg)
                }
            })
    }

    private fun initData() {

        //驳回原因
        val reason = data.optString("withdrawRemark")
        // The return-reason block is shown only for a non-empty withdrawRemark and is otherwise
        // left as the layout has it.
        if (reason.isNotEmpty()) {
            viewReason.isVisible = true
            textReason.setText("退回原因：$reason")
        }

        formProduct.setText(data.optString("productName"))
        formBank.setText(data.optString("bankLabel"))
        formSignType.setText(data.optString("signWayLabel"))
        formBusinessType.setText(data.optString("businessTypeLabel"))
        formBusinessMode.setText(data.optString("businessModeLabel"))
        formLocation.setText(data.optString("applyCityDesc"))
        formLoanType.setText(data.optString("lendingWayLabel"))
        // Text holds display labels while tags hold codes: formLoanType's tag gives "isps" (true
        // for "1") and formSignType's tag gives "signType" and "isSignSelect" (true for "2").
        formLoanType.setTag(data.optString("lendingWayCode"))
        //签约方式
        formSignType.setTag(data.optString("signWay"))
        val array = data.optArray("customerInfos")
        // Each customer goes by customerType: 1 fills the borrower field, 2 goes to list2 and 3 to
        // list1. Other values are dropped and never resubmitted, and with several type 1 entries
        // the last one wins.
        array.forEach {
            val customerType = it.optInt("customerType")
            if (customerType == 1) {//借款人
                formLoanerData.setText(it.optString("name"))
                // The full customer JSON lives in the tag and is read back by okTest as the first
                // customerInfos element.
                formLoanerData.tag = it.toString()
                // Editability changes only when creditStatus is present: status 5 enables the
                // field, and any other value such as 3 disables it.
                if (it.has("creditStatus")) {
                    val creditStatus = it.optInt("creditStatus")
                    formLoanerData.isEnabled = creditStatus == 5
                    val creditStatusLabel = it.optString("creditStatusLabel")
                    textLoanerSign.text = creditStatusLabel
                    textLoanerSign.isVisible = creditStatusLabel.isNotEmpty()
                }
            } else if (customerType == 2) {//担保人
                // The same "-材料" suffix is added when an edit screen returns, so row names stay
                // alike before and after editing.
                val name = it.getString("name") + "-材料"
                val data = it.toString()
                list2.add(TextSignBean(name, data, true))
            } else if (customerType == 3) {//还款人
                val name = it.getString("name") + "-材料"
                val data = it.toString()
                list1.add(TextSignBean(name, data, true))
            }
        }

        //借款人
        formLoanerData.setDelayClickListener {
            // Checked at click time, so a disabled borrower field opens nothing.
            if (formLoanerData.isEnabled) {
                activity.startActivityForCallback(
                    Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("type", 1)
                        .putExtra("signType", formSignType.tagString)//签约方式
                        .putExtra("data", formLoanerData.tagString)//JsonData
                        .putExtra("isSignSelect", formSignType.tagString == "2") //签约选项
                ) { resultCode, data ->
                    if (resultCode == RESULT_OK) {
                        isChange = true
                        // Only RESULT_OK replaces the stored JSON and shown name; any other result
                        // leaves them as they were.
                        formLoanerData.tag = data!!.getStringExtra("data")
                        formLoanerData.setText(data.getStringExtra("name"))
                    }
                }
            }
        }

        //还款人
        recyclerView1 = layoutDataAddPayer.let {
            // Both sections use the same inner view ids; the last argument is forwarded as the
            // "type" extra, 3 for co-repayers here and 2 for guarantors below.
            initDadaAddLogic(
                R.mipmap.found_epd_2,
                "共同还款人征信材料", it, list1, 3
            )
        }

        //担保人
        recyclerView2 = layoutDataAddGuarantor.let {
            initDadaAddLogic(
                R.mipmap.found_epd_3,
                "担保人征信材料", it, list2, 2
            )
        }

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

        // isChange becomes true only when an edit screen returns RESULT_OK or a row is deleted.
        // Until then, submitting stops here.
        if (!isChange) {
            toast("您尚未编辑信息")
            return
        }

        // Order fields come from the loaded data, customers from current UI state: borrower first,
        // then list1, then list2. For example, one borrower, two co-repayers and no guarantors
        // give an array of 3.
        val json = Json()
            .put("orderId", data["orderId"])
            .put("productId", data["productId"])
            .put("bank", data["bank"])
            .put("signWay", data["signWay"])
            .put("businessType", data["businessType"])
            .put("businessMode", data["businessMode"])
            .put("applyCity", data["applyCity"])
            .put(
                "customerInfos", JsonArray()
                    .put(Json(formLoanerData.tagString))//借款人
                    .putAll(list1.map { Json(it.data) })//共同还款人
                    .putAll(list2.map { Json(it.data) })//担保人，有可能为空
            )

        // The same string goes to the duplicate check and then to the update, so both see one
        // payload.
        val requestJson = json.toString()
        getProgress().show()
        httpPost("/system/eCredit/check/same")
            .param("data", requestJson)
            .error(object : StringCallBack {
                override fun logic(ex: String) {
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // On a duplicate the progress closes and a dialog names the customer;
                        // nothing is submitted and isChange stays true.
                        if (bean.getBoolean("isSame")) {
                            getProgress().cancel()
                            UIDialog.showSingle(
                                activity,
                                bean.getString("customerName") + "已经查询过征信",
                                object : CallBack {
                                    override fun run() {}
                                }
                            )
                        } else {
                            // The progress is left showing here, and ok cancels it on every
                            // outcome.
                            ok(requestJson)
                        }
                    } else {
                        getProgress().cancel()
                        toast(bean.msg)
                    }

                }
            })
    }

    private fun ok(requestJson: String) {
        httpPost("/system/eCredit/update/credit")
            .param("data", requestJson)
            .error(object : StringCallBack {
                override fun logic(ex: String) {
                    getProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    getProgress().cancel()
                    if (bean.success) {
                        toast("更新成功")
                        // After 500 ms the refresh event is posted and the screen finishes.
                        delay(500) {
                            postBus("refresh_epd")
                            //通知刷新页面数据
                            finish()
                        }
                    } else {
                        toast(bean.msg)
                    }
                }
            })
    }


    override fun onBackPressed() {
        // With unsaved edits, only the dialog's callback calls the superclass back handling;
        // without edits the screen closes directly.
        if (isChange)
            UIDialog.show(activity, "是否放弃本次征信查询", object : CallBack {
                override fun run() {
                    super@EpdUpdateActivity.onBackPressed()
                }
            })
        else
            super.onBackPressed()
    }

    // Fills the header of an included section layout, binds the list to a TextDeleteAdapter and
    // returns its RecyclerView. Rows are edited in place through the list, so the caller's list1
    // or list2 always holds the data okTest sends.
    private fun initDadaAddLogic(
        resId: Int, title: String, layout: View,
        list: ArrayList<TextSignBean>, type: Int
    ): RecyclerView {

        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(com.ly.baselibrary.R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(com.ysxc.ecarloan.R.id.recyclerView)

        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = list.size.toString()
        // Also hides the count when the list is empty, for example after the last row is deleted.
        fun refreshCount() {
            textCount.text = list.size.toString()
            textCount.isVisible = list.size > 0
        }
        refreshCount()


        recyclerView.init(activity, true)
        // The adapter's callback marks the form changed and refreshes the count.
        recyclerView.adapter = TextDeleteAdapter(activity, list) {
            isChange = true
            refreshCount()
        }

        recyclerView.addOnItemChildClickListener { position ->
            val data = list[position]
            // Only rows whose creditStatus is 5 open the edit screen; clicks on other rows do
            // nothing.
            if (data.creditStatus == 5) {
                activity.startActivityForCallback(
                    Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("signType", formSignType.tagString)
                        .putExtra("data", list[position].data)
                        .putExtra("isps", formLoanType.tagString == "1")
                ) { resultCode, data ->
                    if (resultCode == RESULT_OK) {
                        isChange = true
                        val color = data!!.getStringExtra("name") + "-材料"
                        val stringExtra = data.getStringExtra("data")
                        // The result replaces the row at the clicked index, using the two-argument
                        // constructor, so the list size and count stay the same.
                        list[position] = TextSignBean(color, stringExtra)
                        // Redraws only the changed row.
                        recyclerView.adapter?.notifyItemChanged(position)
                    }
                }
            }
        }
        return recyclerView
    }
}
