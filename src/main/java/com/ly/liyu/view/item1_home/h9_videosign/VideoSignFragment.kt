/*
 * Shows a paged list of video-sign records filtered by the status argument, first from a cached
 * copy and then from the network. init reads the status, replays the cached list for it, and wires
 * each row's buttons to VideoSignBean.toStart. loadData posts the page number with a page size of
 * 20, caches the raw first page per status on refresh, and moves to the next page after each
 * successful load. An EventBus string "refresh_video_sign" reloads the list from page 1.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.ellezo.remotesign.message.SignSuccessMessage
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.liyu.R
import com.ly.liyu.view.base.BaseListFragment
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import org.greenrobot.eventbus.Subscribe

class VideoSignFragment : BaseListFragment<VideoSignBean>() {
    override fun getBean(json: Json): VideoSignBean {
        return VideoSignBean(json)
    }

    override fun getAdapter(list: ArrayList<VideoSignBean>): VideoSignAdapter {
        return VideoSignAdapter(list)
    }

    /**
     * Sent as the videoStatus filter in every request, and null when the arguments carry no
     * status.
     */
    private var status: String? = null

    override fun init(savedInstanceState: Bundle?) {
        arguments?.let {
            status = it.getString("status")
        }
        initData()
        init()
    }

    @Subscribe
    fun onBus(msg: String) {
        if (msg == "refresh_video_sign") {
            loadData(true)
        }
    }

    // shows the cached list for the current status before the network load
    private fun initData() {

        // Status "0" uses videoSignData0, and every other status, null included, shares
        // videoSignData.
        when (status) {
            "0" -> {
                if (CacheModel.videoSignData0.isNotEmpty()){
                    loadOk(true, JsonArray(CacheModel.videoSignData0))
                }

            }
            else -> {
                if (CacheModel.videoSignData.isNotEmpty()){
                    loadOk(true, JsonArray(CacheModel.videoSignData))
                }

            }
        }

    }

    private fun init() {
        // view!! requires the fragment's view to exist already when init runs.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // p is the row position in list. The second argument is the client slot: 0 for buttonEdit
        // and 1 to 3 for button1 to button3, matching the adapter's co-repayer frames.
        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) { p -> list[p].toStart(activity, 0) }
        recyclerView.addOnItemChildClickListener(R.id.button1) { p -> list[p].toStart(activity, 1) }
        recyclerView.addOnItemChildClickListener(R.id.button2) { p -> list[p].toStart(activity, 2) }
        recyclerView.addOnItemChildClickListener(R.id.button3) { p -> list[p].toStart(activity, 3) }
        recyclerView.addOnItemChildClickListener(R.id.textTel) {

        }
    }

    /**
     * The next page to request. It is reset to 1 on refresh and raised only after a successful
     * load, so a refresh fetches page 1 and leaves 2 for the next load.
     */
    private var page=1
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        httpPost("/system/videoSign/listVideoSign")
                .param("videoStatus", status)
                .param("pageNo", page)
                .param("pageSize", 20)
                .error(object : StringCallBack {
                    override fun logic(o: String) {
                        // A failure leaves page unchanged, so the same page is requested again on
                        // the next load.
                        loadError(isRefresh)
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(o: NetBean) {
                        if (o.success) {
                            // Only a refresh overwrites the cache, so it holds the raw first page
                            // for this status and never any appended page.
                            if (isRefresh){
                                when (status) {
                                    "0" -> {
                                        CacheModel.videoSignData0 = o.getString("list")
                                    }
                                    else -> {
                                        CacheModel.videoSignData = o.getString("list")
                                    }
                                }
                            }
                            loadOk(isRefresh, o.getArray("list"))
                            page += 1
                        } else {
                            loadError(isRefresh)
                            toast(o.msg)
                        }
                    }
                })
    }

    @Subscribe
    fun onSignSuccess(message: SignSuccessMessage?) {
        if (message != null) {
            if (message.isSuccess) { // 获取签约成功后，返回的签约编号
                message.signNo
            }
        }
    }

}
