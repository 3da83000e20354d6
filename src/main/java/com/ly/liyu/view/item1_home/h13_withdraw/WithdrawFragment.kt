/*
 * Shows a paged list of withdrawal records and opens a detail screen for a tapped row. On start it
 * renders the last cached first page, if there is one. loadData then requests pages of 20 from the
 * withdrawal list endpoint and passes each result to the base list's loadOk, or failures to
 * loadError. A refresh resets paging, caches the new first page and posts refresh_withdraw_count
 * so the hosting screen reloads its totals. A refresh_withdraw bus message starts such a refresh.
 */
package com.ly.liyu.view.item1_home.h13_withdraw

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.liyu.R
import com.ly.liyu.view.base.BaseListFragment
import com.ly.liyu.view.item1_home.h13_withdraw.adapter.WithdrawAdapter
import com.ly.liyu.view.item1_home.h13_withdraw.bean.WithdrawBean
import com.fennetra.ext.app.postBus
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import org.greenrobot.eventbus.Subscribe

//备用金列表
class WithdrawFragment : BaseListFragment<WithdrawBean>() {
    /**
     * Next page number to request. It advances only after a successful response, so a failed load
     * asks for the same page again. Example: a refresh sets it to 1, and a successful response
     * makes it 2.
     */
    private var page = 1

    override fun getBean(json: Json): WithdrawBean = WithdrawBean(json)
    override fun getAdapter(list: ArrayList<WithdrawBean>): WithdrawAdapter = WithdrawAdapter(list, activity)

    override fun init(savedInstanceState: Bundle?) {
        initData()
        initEvent()
    }

    @Subscribe
    fun onBus(msg: String) {
        when (msg) {
            "refresh_withdraw" -> loadData(true)
        }
    }

    private fun initData() {
        // The cached JSON is shown as a refresh only when it is non-empty, which gives the list
        // content before the network answers.
        if (CacheModel.withdrawData.isNotEmpty()) {
            loadOk(true, JsonArray(CacheModel.withdrawData))
        }
    }

    private fun initEvent() {
        // Position p indexes getList(), so every extra is read from the same row that was tapped.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener { p ->
            startActivity(Intent(activity, WithdrawDetailActivity::class.java)
                    .putExtra("chnlSeqNo", getList()[p].chnlSeqNo)
                    .putExtra("withdrawalTime", getList()[p].withdrawalTime)
                    .putExtra("createTime", getList()[p].createTime)
                    .putExtra("wcAplAmt", getList()[p].wcAplAmt)
                    .putExtra("status", getList()[p].status)
                    .putExtra("feeAmt", getList()[p].feeAmt)
                    .putExtra("subAmt", getList()[p].subAmt)
                    .putExtra("rmk", getList()[p].rmk)
            )
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // Posted before the request is sent, so the totals reload even if this list request
            // then fails.
            postBus("refresh_withdraw_count")
            page = 1
        }
        httpPost("/system/financing/selWithDrawList")
            .param("pageNo", page)
            .param("pageSize", 20)
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        if (isRefresh) {
                            // Only a refresh overwrites the cache, so the cache holds the first
                            // page.
                            CacheModel.withdrawData = bean.getString("list")
                        }
                        loadOk(isRefresh, bean.getArray("list"))
                        page++
                    } else {
                        loadError(isRefresh)
                        toast(bean.msg)
                    }
                }
            })
    }
}
