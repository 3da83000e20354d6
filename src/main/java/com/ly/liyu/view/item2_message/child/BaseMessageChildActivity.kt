/*
 * Shows a paged list of push messages of one type, where each subclass supplies the type number,
 * the title and what tapping an item does. In onCreate the screen first fills the list from the
 * cached JSON for its type, then requests page 1 from the server, which replaces that list. The
 * field page is shared between loadData and its success callback. A refresh resets it to 1, and
 * each successful response advances it. A successful refresh also writes the returned list back
 * into the cache slot for the type.
 */
package com.ly.liyu.view.item2_message.child

import android.os.Bundle

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.UserModel
import com.ly.liyu.R
import com.ly.liyu.model.PointModel
import com.ly.liyu.view.item2_message.MessageBean
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.createAdapter
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.base_list_activity.*

abstract class BaseMessageChildActivity : RecyclerListActivity<MessageBean>() {
    // Holds the next page number to request, 20 items per page. After the first page loads it is
    // 2, so the next load-more asks for pageNo 2.
    private var page = 1
    abstract fun onItemClick(bean: MessageBean)
    abstract fun getType(): Int
    abstract fun getTitleString(): String
    override fun getBean(json: Json) = MessageBean(json)

    override fun getAdapter(list: ArrayList<MessageBean>) = createAdapter(R.layout.message_item, list) { h, bean ->
        h.apply {
            setText(R.id.textMsg, bean.msg)
            setText(R.id.textTime, bean.time)
            addOnClickListener(R.id.layoutClick)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_list_activity)
        titleView.setTitle(getTitleString())
        initRefresh(recyclerView, refreshLayout, true, layoutDefault)
        // The cached list is shown before loadData(true) runs, so the user sees old data until the
        // server answers.
        initData()
        init()
        loadData(true)
    }

    // Show the cached list for this message type before the network load
    private fun initData() {
        // Only types 2 to 7 have a cache slot. Any other type gives an empty string, and nothing
        // is shown from the cache.
        val data = when (getType()) {
            2 -> CacheModel.message2Data
            3 -> CacheModel.message3Data
            4 -> CacheModel.message4Data
            5 -> CacheModel.message5Data
            6 -> CacheModel.message6Data
            7 -> CacheModel.message7Data
            else -> ""
        }
        // An empty cache, for example before the first successful refresh, is skipped. A cached
        // list is passed as a refresh, so it replaces the whole list.
        if (data.isNotEmpty()) {
            loadOk(true, JsonArray(data))
        }
    }

    private fun init() {
        // Receives the adapter position of the tapped child view (layoutClick, registered in
        // getAdapter) and hands that item to the subclass.
        recyclerView.addOnItemChildClickListener {
            onItemClick(list[it])
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) page = 1
        httpPost("/system/msgPush/getMsgListByType")
            .param("userId", UserModel.getId())
            .param("pageNo", page)
            .param("pageSize", 20)
            .param("cleanAll", true) //是否消除全部
            .param("msgType", getType())
            .error(object : StringCallBack {
                override fun logic(result: String) {
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // Only a refresh is cached, so the cache holds page 1 only. It is stored
                        // as the raw "list" string that initData later parses with JsonArray.
                        if (isRefresh) {
                            when (getType()) {
                                2 -> CacheModel.message2Data = bean.getString("list")
                                3 -> CacheModel.message3Data = bean.getString("list")
                                4 -> CacheModel.message4Data = bean.getString("list")
                                5 -> CacheModel.message5Data = bean.getString("list")
                                6 -> CacheModel.message6Data = bean.getString("list")
                                7 -> CacheModel.message7Data = bean.getString("list")
                            }
                        }
                        PointModel.clear(getType())
                        loadOk(isRefresh, bean.getArray("list"))
                        // The page advances only on success, so a failed load-more asks for the
                        // same page again.
                        page++
                    } else {
                        // A server-side failure is handled the same way as a network error, except
                        // the toast shows the server's message.
                        loadError(isRefresh)
                        toast(bean.msg)
                    }
                }
            })
    }
}
