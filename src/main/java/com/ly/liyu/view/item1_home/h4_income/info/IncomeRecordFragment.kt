/*
 * Shows an order's processing log as a timeline inside a refreshable list. loadData is empty, so
 * rows arrive only when a caller runs load with an order id. load posts to the order-info endpoint
 * and reports the product's productFieldType through a callback. It then passes the orderLog array
 * to loadOk, which builds a Bean for each entry through getBean. The adapter from getAdapter
 * colours each result and trims the connector lines at both ends of the timeline.
 */
package com.ly.liyu.view.item1_home.h4_income.info

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.ui.AppProgress
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RefreshListFragment
import com.fennetra.ext.view.createAdapter
import com.fennetra.ext.view.setHtml
import com.fennetra.ext.view.setLabel
import com.fennetra.json.Json
import java.util.ArrayList

class IncomeRecordFragment : RefreshListFragment<IncomeRecordFragment.Bean>() {

    override fun onCreated(savedInstanceState: Bundle?) {

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        initRefresh(recyclerView, refreshLayout)
    }

    /**
     * The progress dialog is cancelled on both the error path and the response path, so it never
     * stays open after the request finishes. A response with success false only shows its message
     * and leaves the list unchanged.
     */
    fun load(progress: AppProgress, orderId: String, productFieldType: (Int) -> Unit) {
        progress.show()
        // The type orderLog requests the log section, and the same response also carries
        // productInfo.
        httpPost("/system/order/getOrderInfoById")
            .param("orderId", orderId)
            .param("type", "orderLog")
            .error(object : StringCallBack {
                override fun logic(text: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    if (bean.success) {
                        // The callback runs before loadOk, so the caller receives productFieldType
                        // before the log rows are bound.
                        productFieldType.invoke(bean.getJson("productInfo").optInt("productFieldType"))
                        loadOk(bean.getArray("orderLog"))
                    } else {
                        toast(bean.msg)
                    }
                }
            })
    }

    override fun getLayout() = R.layout.base_list_fragment

    /**
     * Left empty, so reloading depends entirely on callers of load.
     */
    override fun loadData() {
    }

    override fun getBean(json: Json) = Bean(json)

    /**
     * Represents one log entry. The adapter shows user and remark through setLabel and colours
     * result by its wording.
     */
    class Bean(json: Json) {

        /**
         * 节点名称
         */
        val name = json.optString("nodeName")

        /**
         * 操作时间
         */
        val time = json.optString("endTime")

        /**
         * 操作者
         */
        val user = json.optString("optUser")

        /**
         * 结果
         */
        val result = json.optString("execResultDesc")

        /**
         * 备注
         */
        val remark = json.optString("remark")
    }

    override fun getAdapter(list: ArrayList<Bean>): BaseQuickAdapter<*, *> {
        return createAdapter(R.layout.income_record_item, list) { helper, it ->
            helper.setText(R.id.textName, it.name)
            helper.setText(R.id.textTime, it.time)
            helper.setLabel(R.id.textUser, it.user)
            val result = it.result
            // A result containing 不 or 未 (both negating characters) is drawn red, and anything
            // else is green. For example, "审核未通过" is red and "审核通过" is green.
            when {
                result.contains("不") -> {
                    helper.setHtml(R.id.textResult, result, "#f63c54")
                }
                result.contains("未") -> {
                    helper.setHtml(R.id.textResult, result, "#f63c54")
                }
                else -> {
                    helper.setHtml(R.id.textResult, result, "#22d0a3")
                }
            }
            helper.setLabel(R.id.textRemark, it.remark)
            val lineTop = helper.getView<View>(R.id.lineTop)
            val lineBottom = helper.getView<View>(R.id.lineBottom)
            // Both lines are reset to visible first because rows are recycled. Without this reset,
            // a view reused from position 0 would keep its hidden top line.
            lineTop.visibility = View.VISIBLE
            lineBottom.visibility = View.VISIBLE
            // The first row hides its top connector and the last row hides its bottom one. With a
            // single row, list.size - 1 is also 0, but the when takes only the first matching
            // branch. That row therefore keeps its bottom line visible.
            when (helper.layoutPosition) {
                0 -> lineTop.visibility = View.INVISIBLE
                list.size - 1 -> lineBottom.visibility = View.INVISIBLE
            }
        }
    }
}
