/*
 * Shows an order's review log as a timeline list. loadData does not fetch anything. It posts an
 * EventBus string event instead. load() makes the actual request, hands productFieldType from the
 * nested productInfo object to the caller's callback, and then passes the orderLog array to
 * loadOk. getAdapter draws each entry, coloring its result and trimming the timeline lines at the
 * ends of the list.
 */
package com.ly.liyu.view.item1_home.h12_finance.info

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.AppProgress
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RefreshListFragment
import com.fennetra.ext.view.createAdapter
import com.fennetra.ext.view.setHtml
import com.fennetra.ext.view.setLabel
import com.fennetra.json.Json
import org.greenrobot.eventbus.EventBus

/**
 * 财务审核
 */
class FinanceRecordFragment : RefreshListFragment<FinanceRecordFragment.Bean>() {
    /**
     * Binds the list and swipe-refresh views from base_list_fragment (see getLayout) to the base
     * class. This must run once the view exists, because requireView throws when there is none.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        initRefresh(recyclerView, refreshLayout)
    }

    /**
     * Fetches the review log for orderId. The progress dialog is cancelled on both the error and
     * the result path, so it never stays open. On success the productFieldType callback runs
     * before loadOk fills the list.
     */
    fun load(progress: AppProgress, orderId: String, productFieldType: (Int) -> Unit) {
        progress.show()
        httpPost("/system/financing/getFinancingInfoById")
            .param("orderId", orderId)
            .param("type", "orderLog")
            .error(object : StringCallBack {
                override fun logic(json: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }

            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    progress.cancel()
                    if (netBean.success) {
                        productFieldType(
                            netBean.getJson("productInfo")
                                .optInt("productFieldType")
                        )
                        loadOk(netBean.getArray("orderLog"))
                    } else
                        toast(netBean.msg)
                }
            })
    }

    /**
     * 不直接加载，发送事件通知刷新审核记录
     */
    override fun loadData() {
        // Nothing is fetched here, so the list only updates when code receiving this exact string
        // calls load. Renaming the string on one side only breaks that link.
        EventBus.getDefault().post("refresh_finance_record")
    }

    override fun getBean(json: Json) = Bean(json)

    override fun getAdapter(list: ArrayList<Bean>) =
        createAdapter(R.layout.income_record_item, list) { holder: BaseViewHolder, bean: Bean ->
            holder.setText(R.id.textName, bean.name)
            holder.setText(R.id.textTime, bean.time)
            setLabel(holder, R.id.textUser, bean.user)
            // A result containing either of these two negating characters is drawn red, and
            // anything else is drawn green. For example, a description containing 未 is shown red.
            if (bean.result.contains("不") || bean.result.contains("未"))
                setHtml(holder, R.id.textResult, bean.result, "#f63c54")
            else
                setHtml(holder, R.id.textResult, bean.result, "#22d0a3")
            setLabel(holder, R.id.textRemark, bean.remark)

            val leftTop = holder.getView<View>(R.id.lineTop)
            val leftBottom = holder.getView<View>(R.id.lineBottom)

            // Both lines are reset first because a recycled holder may still carry INVISIBLE from
            // the position it showed before.
            leftTop.visibility = View.VISIBLE
            leftBottom.visibility = View.VISIBLE
            //如果是第一个，隐藏顶部竖线
            val layoutPosition = holder.layoutPosition
            // With three rows, row 0 hides its top line, row 2 hides its bottom line and row 1
            // keeps both. A single row only loses its top line, because the else-if skips the
            // last-row check.
            if (layoutPosition == 0)
                leftTop.visibility = View.INVISIBLE
            else if (layoutPosition == list.size - 1) //如果是最后一个，隐藏底部竖线
                leftBottom.visibility = View.INVISIBLE
        }

    /**
     * One orderLog entry. Each field is read once at construction, and the adapter only reads
     * these values.
     */
    class Bean(json: Json) {
        val name = json.optString("nodeName")
        val time = json.optString("endTime")
        val user = json.optString("optUser")
        val result = json.optString("execResultDesc")
        val remark = json.optString("remark")
    }

    override fun getLayout() = R.layout.base_list_fragment
}
