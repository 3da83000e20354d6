/*
 * Loads a home-visit order's borrower and related-person records, lets the user edit each one in
 * VisitCompleteActivity, and saves the result. Startup calls getCustomerInfoList, then calls the
 * registration and related-person endpoints in parallel, all keyed by orderId. Those responses
 * fill mainBean and listLinker. Each accepted edit marks isChange and calls ok(false), which saves
 * a draft and reruns loadData. ok(true) submits the form and closes the screen. The progress
 * dialog is shown in loadData and ok, and whichever response ends the chain cancels it.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.ui.HtmlTextView
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.TextSignBean
import com.ly.liyu.view.pub.TextSortDeleteAdapter
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.java.forEachIndex
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.toJsonArray
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class VisitAddActivity : BaseActivity() {

    /**
     * Read from the "id" extra and sent as the orderId parameter on every request.
     */
    private var orderId = ""
    private var status = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.visit_add_activity)
        orderId = intent.getStringExtra("id")
        status = intent.getStringExtra("status")
        loadData()
        // Prefetches the related-person field template with a no-op callback, so the add button
        // can later use the cached linkFiled without waiting.
        loadLinkFiled()
        initEvent()
    }

    /**
     * 获取借款人信息资料列表
     */
    private fun loadData() {
        // The dialog shown here is cancelled by a getCustomerInfoList failure or by the
        // registration response in loadData2. The getNewInfo branch never touches it.
        getProgress().show()
        // The result panel is filled only when status is "2". Its request runs alongside the
        // customer-list request and does not wait for it.
        if(status == "2"){
            httpPost("/system/homeVisit/getNewInfo")
                    .param("orderId", orderId)
                    .error(object : StringCallBack {
                        override fun logic(msg: String) {
                            toast("网络连接失败，请检查网络")
                        }
                    })
                    .okBean(object : NetCallBack {
                        override fun result(bean: NetBean) {
                            if (bean.success) {
                                // dataKey is set before the four getString reads that fill the
                                // result panel.
                                bean.dataKey = "homeVisit"
                                val viewBack = findViewById<FrameLayout>(R.id.viewBack)
                                viewBack.setVisible(true)
                                findViewById<HtmlTextView>(R.id.textBackResult).set(bean.getString("visitStatusDesc"), "#ff4433")
                                findViewById<HtmlTextView>(R.id.textBackTime).set(bean.getString("createTime"))
                                findViewById<HtmlTextView>(R.id.textBackSuggest).set(bean.getString("approvalOpinion"), "#ff4433")
                                findViewById<HtmlTextView>(R.id.textBackBy).set(bean.getString("makeBy"))
                            } else {
                                toast(bean.msg)
                            }
                        }
                    })
        }

        httpPost("/system/homeVisit/getCustomerInfoList")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(msg: String) {
                        getProgress().cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // The customer array is passed on in order. Index 0 names the borrower
                            // and later indexes name related persons.
                            loadData2(bean.getArray())
                        } else {
                            getProgress().cancel()
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Sends two independent requests that share the customer array js. Neither waits for the
     * other.
     */
    private fun loadData2(js: JsonArray) {
        httpPost("/system/homeVisit/homeVisitRegistrationForApp")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(msg: String) {
                        getProgress().cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        // Cancelled before the success check, so this response always ends the
                        // progress started in loadData.
                        getProgress().cancel()
                        if (bean.success) {
                            // With customers [A, B, C], the borrower form shows A.
                            val name = js.optJson(0).optString("customerName")
                            // mainBean is first assigned here. Until then ok() cannot run, and
                            // loadLinkFiled holds off cancelling the progress dialog.
                            mainBean = TextSignBean(name).apply { data = bean.getString("list") }
                            findViewById<FormView>(R.id.formLoanerData).setText(name)
                            initMain()
                        } else {
                            toast(bean.msg)
                        }
                    }
                })

        httpPost("/system/homeVisit/getRelatedPersonInfoListForApp")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(msg: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // Cleared first because loadData runs again after every draft save,
                            // and the list would otherwise gain duplicates.
                            listLinker.clear()
                            // 关联人姓名从客户列表的第二项开始对应
                            bean.getArray().forEachIndex { i, data ->
                                listLinker.add(TextSignBean(js.optJson(i + 1).optString("customerName")).apply { this.data = bean.getArray().optString(i) })
                            }
                            // With customers [A, B, C] and two related entries, the linker list
                            // becomes B and C. The section is then rebuilt with type 2, which is
                            // forwarded to VisitCompleteActivity.
                            initDadaAddLogic(R.mipmap.found_epd_2, "关联人信息", findViewById<View>(R.id.layoutDataAddLinker), listLinker, 2)
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * A lateinit property, so reading it before the registration response arrives throws.
     */
    private lateinit var mainBean: TextSignBean
    private val listLinker = arrayListOf<TextSignBean>()

    /**
     * Guards against registering a second item-child listener on the RecyclerView when the section
     * is rebuilt after each reload.
     */
    private var isInit = false

    /**
     * Fills one section's icon, title and count, then wires add, delete and edit so that each edit
     * marks isChange and saves a draft through ok(false).
     */
    fun initDadaAddLogic(ico: Int, title: String, view: View, list: ArrayList<TextSignBean>, type: Int) {
        val buttonAdd = view.findViewById<View>(R.id.addButton)
        val imageIco = view.findViewById<ImageView>(R.id.imageIco)
        val textTitle = view.findViewById<TextView>(R.id.textTitle)
        val textCount = view.findViewById<TextView>(R.id.textCount)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(ico)
        textTitle.text = title
        textCount.text = list.size.toString()

        // Captures list and textCount so that add and delete can refresh the badge. The count is
        // hidden when the list is empty.
        val refreshCount = {
            textCount.text = list.size.toString()
            textCount.setVisible(list.size > 0)
        }
        refreshCount()

        // Opening the editor waits for loadLinkFiled, so a new entry always starts from the loaded
        // field template.
        buttonAdd.setDelayClickListener {
            loadLinkFiled {
                getActivity().startActivityForCallback(Intent(getActivity(), VisitCompleteActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("title", "关联人信息")
                        .putExtra("data", linkFiled)) { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK || resultCode == 233) {
                        // Both RESULT_OK and 233 are accepted, but only RESULT_OK lets the
                        // draft-save toast appear.
                        isChange = true
                        val bean = TextSignBean("关联人")
                        bean.postData = data!!.getStringExtra("data")
                        list.add(bean)
                        rv.adapter?.notifyItemInserted(list.size - 1)
                        refreshCount()
                        // Saving the draft reruns loadData, which replaces the local placeholder
                        // entry with the server's list.
                        ok(false, resultCode == Activity.RESULT_OK)
                    }
                }
            }
        }

        // Each rebuild sets up the RecyclerView again and installs a new adapter over the same
        // list.
        rv.init(getActivity(), true)
        // Any delete counts as an edit and saves a draft straight away.
        val adapter = TextSortDeleteAdapter(getActivity(), list) { pos ->
            isChange = true
            refreshCount()
            ok(false)
        }
        rv.adapter = adapter

        if (!isInit) {
            // Registered once. The only call here passes listLinker, which is cleared and refilled
            // in place, so list[pos] reads current entries even after reloads.
            rv.addOnItemChildClickListener { pos ->
                getActivity().startActivityForCallback(Intent(getActivity(), VisitCompleteActivity::class.java)
                        .putExtra("type", type)
                        .putExtra("title", "关联人信息")
                        .putExtra("data", list[pos].data)) { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK || resultCode == 233) {
                        isChange = true
                        // The edited entry is updated in place rather than replaced.
                        val bean = list[pos]
                        bean.postData = data!!.getStringExtra("data")
                        rv.adapter?.notifyItemChanged(pos)
                        ok(false, resultCode == Activity.RESULT_OK)
                    }
                }
            }
        }
        isInit = true
    }

    /**
     * Cached template for related-person fields. An empty value means it has not been fetched yet.
     */
    var linkFiled = ""
    /**
     * 加载关联人附加字段，已加载过时直接回调
     */
    fun loadLinkFiled(onOk: () -> Unit = {}) {
        // Once cached, the callback runs synchronously without a request.
        if (linkFiled.length > 0) {
            onOk()
            return
        }
        httpPost("/system/homeVisit/getRelatedPersonInfoFiledForApp")
                .param("orderId", orderId)
                .error(object : StringCallBack {
                    override fun logic(msg: String) {
                        // During the first load mainBean is unset, so the dialog from loadData
                        // stays up until the registration response cancels it.
                        if (::mainBean.isInitialized) getProgress().cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (::mainBean.isInitialized) getProgress().cancel()
                        if (bean.success) {
                            // On failure linkFiled stays empty, so the next tap on the add button
                            // fetches the template again.
                            linkFiled = bean.getString("list")
                            onOk()
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }

    /**
     * Runs after each registration response. The click reads mainBean at the time of the tap, so
     * it sees the bean from the latest reload.
     */
    private fun initMain() {
        findViewById<FormView>(R.id.formLoanerData).setDelayClickListener {
            getActivity().startActivityForCallback(Intent(getActivity(), VisitCompleteActivity::class.java)
                    .putExtra("type", 1)
                    .putExtra("title", "借款人信息")
                    .putExtra("data", mainBean.data)) { resultCode, data ->
                if (resultCode == Activity.RESULT_OK || resultCode == 233) {
                    isChange = true
                    // Only postData changes. The data sent to the editor stays as loaded until the
                    // next reload.
                    mainBean.postData = data!!.getStringExtra("data")
                    ok(false, resultCode == Activity.RESULT_OK)
                }
            }
        }
    }

    private var isChange = false

    private fun initEvent() {
        findViewById<Button>(R.id.buttonOk).setDelayClickListener {
            safe {
                ok(true)
            }
        }
    }

    fun ok(isPost: Boolean, showToast: Boolean = true) {
        // Refuses to save unless something was edited, except when status is "7".
        if ((!isChange && status != "7")) {
            toast("您尚未编辑信息")
            return
        }
        // Validation on the borrower and on each related person runs before the progress dialog
        // and the request.
        mainBean.test(isPost, getToast())
        listLinker.forEach { it.test(isPost, getToast()) }

        getProgress().show()
        // Sent as the visitFieldStr string, with the shape {"borrowerData": …, "relatedData": [ …
        // ]}.
        val js = Json()
        js.put("borrowerData", mainBean.toPostData())
        js.put("relatedData", listLinker.map { it.toPostData() }.toJsonArray())
        LogUtil.d(js)

        httpPost("/system/homeVisit/registrationSave")
                .param("orderId", orderId)
                .param("visitStatus", if (isPost) null else "7")
                .param("visitFieldStr", js.toString())
                .error(object : StringCallBack {
                    override fun logic(msg: String) {
                        getProgress().cancel()
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        getProgress().cancel()
                        if (bean.success) {
                            "refresh_visit".postBus()
                            // The "refresh_visit" bus event is posted for both submits and drafts.
                            // A submit then closes the screen, and a draft reloads all data.
                            if (isPost) {
                                toast("提交成功")
                                finish()
                            } else {
                                if (showToast) toast("暂存成功")
                                // Reloading calls initDadaAddLogic again, and isInit keeps the
                                // item-child listener from being added twice.
                                loadData()
                            }
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }
}
