/*
 * Shows the paged list of withdrawals matching the filters passed in by WithdrawSearchPreActivity,
 * and opens WithdrawDetailActivity for a tapped row. RecyclerListActivity drives it: loadData
 * posts one page of the search, and loadOk or loadError hand the outcome back to the list and
 * refresh layout bound by initRefresh. The page counter is shared between refresh and load-more
 * calls and only advances after a successful response.
 */
package com.ly.liyu.view.item1_home.h13_withdraw.search

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h13_withdraw.WithdrawDetailActivity
import com.ly.liyu.view.item1_home.h13_withdraw.adapter.WithdrawAdapter
import com.ly.liyu.view.item1_home.h13_withdraw.bean.WithdrawBean
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.base_list_activity.*

class WithdrawSearchResultActivity : RecyclerListActivity<WithdrawBean>() {
    override fun getBean(json: Json): WithdrawBean {
        return WithdrawBean(json)
    }

    override fun getAdapter(list: ArrayList<WithdrawBean>): WithdrawAdapter {
        return WithdrawAdapter(list, getActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_list_activity)
        titleView.title = "备用金筛选结果"
        // Binds the list, refresh layout and default layout that loadOk and loadError report to;
        // this runs before the first loadData below.
        initRefresh(recyclerView, refreshLayout, true, layoutDefault)

        init()

        loadData(true)
    }

    private fun init() {
        // Reads the row fields from getList() at tap time, so the extras match what the list holds
        // at that position when it is tapped.
        recyclerView.addDelayItemClickListener { position: Int ->
            startActivity(
                Intent(
                    getActivity(),
                    WithdrawDetailActivity::class.java
                )
                    .putExtra("chnlSeqNo", getList()[position].chnlSeqNo)
                    .putExtra("withdrawalTime", getList()[position].withdrawalTime)
                    .putExtra("createTime", getList()[position].createTime)
                    .putExtra("wcAplAmt", getList()[position].wcAplAmt)
                    .putExtra("status", getList()[position].status)
                    .putExtra("feeAmt", getList()[position].feeAmt)
                    .putExtra("subAmt", getList()[position].subAmt)
                    .putExtra("rmk", getList()[position].rmk)
            )
        }
    }

    // Next page to request; loadData resets it to 1 on a refresh.
    private var page = 1
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        // Map the selected status label to the server's status code
        val status = intent.getStringExtra("status")
        var c = ""
        // Labels are compared ignoring case; any text other than the three labels leaves c empty,
        // and the request is then sent with an empty status.
        if (status.compareTo("提现成功", true) == 0) {
            c = "S"
        } else if (status.compareTo("提现失败", true) == 0) {
            c = "F"
        } else if (status.compareTo("提现审批中", true) == 0) {
            c = "P"
        }


        // Requests 20 rows per page; the other filters are forwarded unchanged from the intent
        // extras.
        httpPost("/system/financing/selWithDrawList")
            .param("pageNo", page)
            .param("pageSize", 20)
            .param("chnlSeqNo", intent.getStringExtra("chnlSeqNo"))
            .param("startTime", intent.getStringExtra("startTime"))
            .param("endTime", intent.getStringExtra("endTime"))
            .param("status", c)
            .error(object : StringCallBack {
                override fun logic(message: String) {
                    // Reports failure with the same isRefresh flag so the list ends the matching
                    // refresh or load-more state; page is not advanced, so a retry asks for the
                    // same page.
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        loadOk(isRefresh, bean.getArray("list"))
                        // Incremented only after success: for example, after page 1 loads, the
                        // next load-more requests page 2.
                        page++
                    } else {
                        loadError(isRefresh)
                        toast(bean.msg)
                    }
                }
            })
    }
}
