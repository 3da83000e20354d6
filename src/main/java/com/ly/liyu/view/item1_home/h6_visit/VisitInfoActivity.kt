/*
 * Shows one home-visit order's borrower and related persons, and opens a detail screen for
 * whichever one is tapped. The order id comes in as intent extra "id". loadData fetches the
 * order's customer list and, on success, passes it to loadData2. loadData2 sends two more
 * requests. The registration response supplies the borrower's data, and the related-person
 * response supplies one entry per related person. Display names for both are looked up by position
 * in the customer list, so it must be loaded first. The borrower row's click handler is attached
 * only after mainBean is set.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.R
import com.ly.liyu.view.pub.TextSignBean
import com.ly.liyu.view.pub.TextSortSignAdapter
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.forEachIndex
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.JsonArray

class VisitInfoActivity : BaseActivity() {
    /**
     * Related-person entries, cleared and refilled by each successful related-person response;
     * initDadaAddLogic hands this same list object to the adapter and the click handler.
     */
    val listLinker = ArrayList<TextSignBean>()
    /**
     * Assigned only in the registration success branch, right before initMain attaches the
     * listener that reads it, so a click cannot reach it uninitialised.
     */
    private lateinit var mainBean: TextSignBean
    private var orderId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.visit_info_activity)
        // This id is sent as "orderId" in all three requests.
        orderId = intent.getStringExtra("id")
        loadData()
    }

    private fun loadData() {
        // This progress indicator is cancelled by a failure of this request, by a failure of the
        // registration request, or by the registration response in loadData2.
        progress.show()
        httpPost("/system/homeVisit/getCustomerInfoList")
            .param("orderId", orderId)
            .error(object : StringCallBack {
                override fun logic(str: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // The customer list is passed on because later names are looked up in it
                        // by index.
                        loadData2(bean.array)
                    } else {
                        progress.cancel()
                        toast(bean.msg)
                    }
                }
            })
    }

    private fun loadData2(array: JsonArray) {
        // The two requests below are sent back to back without waiting for each other, so their
        // responses can arrive in either order.
        httpPost("/system/homeVisit/homeVisitRegistrationForApp")
            .param("orderId", orderId)
            .error(object : StringCallBack {
                override fun logic(str: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    // Cancelled before the success check, so it closes on both success and
                    // failure.
                    progress.cancel()
                    if (bean.success) {
                        // The borrower's name is element 0 of the customer list.
                        val name = array.optJson(0).optString("customerName")
                        val listJson = bean.getString("list")
                        mainBean = TextSignBean(name).apply { data = listJson }
                        findViewById<FormView>(R.id.formLoanerData).setText(name)
                        initMain()
                    } else {
                        toast(bean.msg)
                    }
                }
            })
        // This request never touches the progress indicator; its failures only show a toast.
        httpPost("/system/homeVisit/getRelatedPersonInfoListForApp")
            .param("orderId", orderId)
            .error(object : StringCallBack {
                override fun logic(str: String) {
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // Clearing first keeps a repeated response from duplicating rows.
                        listLinker.clear()
                        // related persons follow the borrower in the customer list, hence the offset
                        bean.array.forEachIndex { i, data ->
                            val name = array.optJson(i + 1).optString("customerName")
                            // Example: for the second related person, i = 1, its JSON is element 1
                            // of this response and its name is element 2 of the customer list.
                            val listJson = bean.array.optString(i)
                            listLinker.add(TextSignBean(name).apply { this.data = listJson })
                        }
                        initDadaAddLogic(R.mipmap.found_epd_2, "关联人信息", findViewById(R.id.layoutDataAddLinker), listLinker, 2)
                    } else {
                        toast(bean.msg)
                    }

                }
            })
    }


    private fun initMain() {
        findViewById<FormView>(R.id.formLoanerData).setDelayClickListener { v ->
            activity.startActivity(
                Intent(activity, VisitCompleteInfoActivity::class.java)
                    .putExtra("title", "借款人信息")
                    .putExtra("data", mainBean.data)
            )
        }

    }

    /**
     * Fills a section header with an icon, a title and the entry count, and binds the list to a
     * RecyclerView through TextSortSignAdapter. Tapping a row opens VisitCompleteInfoActivity with
     * the related-person title and that row's data.
     */
    fun initDadaAddLogic(ico: Int, title: String, layout: View, list: ArrayList<TextSignBean>, type: Int) {
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(ico)
        textTitle.text = title
        textCount.text = list.size.toString()
        // The count is hidden when the list is empty.
        setVisible(textCount, list.size > 0)
        recyclerView.init(activity, true)
        recyclerView.adapter = (TextSortSignAdapter(activity, list))

        // pos indexes the list passed in, which is the same object the adapter displays.
        recyclerView.addDelayItemClickListener { pos ->
            activity.startActivity(
                Intent(activity, VisitCompleteInfoActivity::class.java)
                    .putExtra("title", "关联人信息")
                    .putExtra("data", list[pos].data)
            )
        }

    }
}
