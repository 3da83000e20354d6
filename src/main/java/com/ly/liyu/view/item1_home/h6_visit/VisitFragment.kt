/*
 * Lists home visits for one visit status, chosen by the fragment's tag, loading pages of 20 from
 * the server. On start it shows the cached first page for that tag, if one exists. The
 * "refresh_visit" bus message reloads the list from page 1. Each successful refresh stores the raw
 * list JSON in CacheModel under that tag, and every refresh posts "refresh_visit_count". Row taps
 * open the editor for statuses 5 and 7 when edit permission is set, and the detail screen
 * otherwise. The phone child looks up and offers to dial the customer's number, and the edit child
 * opens the editor for any status.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseListFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import org.greenrobot.eventbus.Subscribe

class VisitFragment : BaseListFragment<VisitBean>() {

    override fun getBean(json: Json) = VisitBean(json)
    override fun getAdapter(list: ArrayList<VisitBean>) = VisitAdapter(list)

    override fun init(savedInstanceState: Bundle?) {
        initData()
        initEvent()
    }

    /**
     * Any "refresh_visit" post reloads from page 1. Other strings are ignored.
     */
    @Subscribe
    fun onBus(msg: String) {
        when (msg) {
            "refresh_visit" -> loadData(true)
        }
    }

    private fun initData() {
        // The tag picks a cache slot: null, "2", "5", "6" or "7". Any other tag, or an empty
        // cached string, shows nothing until the first load.
        when (tag) {
            null -> {
                if (CacheModel.visitData.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.visitData))
                }
            }

            "2" -> {
                if (CacheModel.visitData2.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.visitData2))
                }
            }

            "5" -> {
                if (CacheModel.visitData5.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.visitData5))
                }
            }

            "6" -> {
                if (CacheModel.visitData6.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.visitData6))
                }
            }

            "7" -> {
                if (CacheModel.visitData7.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.visitData7))
                }
            }
        }
    }

    private fun initEvent() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .addDelayItemClickListener { i ->
                    when (list[i].status) {
                        "5", "7" -> {
                            if (DisplayModel.menuVisitEdit) {
                                startActivity(Intent(getActivity(), VisitAddActivity::class.java).putExtra("id", list[i].id).putExtra("status", list[i].status))

                            } else {
                                toast("无编辑家访权限")
                            }
                        }

                        else -> {
                            startActivity(Intent(getActivity(), VisitInfoActivity::class.java).putExtra("id", list[i].id))
                        }
                    }
                }

        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .addOnItemChildClickListener(R.id.textPhone) { i ->
                    loadPhone(list[i].customerId) {
                        UIDialog.show(getActivity(), "是否拨打电话 $it ？", object : CallBack {
                            override fun run() {
                                SysUtil.callDelay(getActivity(), it)
                            }
                        })
                    }
                }

        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .addOnItemChildClickListener(R.id.buttonEdit) { i ->
                    if (DisplayModel.menuVisitEdit) {
                        startActivity(Intent(getActivity(), VisitAddActivity::class.java).putExtra("id", list[i].id).putExtra("status", list[i].status))

                    } else {
                        toast("无编辑家访权限")
                    }
                }
    }

    /**
     * The next page to request. It resets to 1 on refresh and advances only after a successful
     * response, so a failed request asks for the same page again. For example, a refresh loads
     * page 1 and sets page to 2, so the next loadData(false) asks for page 2.
     */
    private var page = 1

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // Posted on every refresh, before the request is sent, whatever its outcome.
            postBus("refresh_visit_count")
            page = 1
        }

        // The fragment's tag is sent as visitStatus, so each tab queries its own status.
        httpPost("/system/homeVisit/searchForSalesman")
                .param("visitStatus", tag)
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
                                // Only refresh results are cached, so each cache slot holds just
                                // the first page of its tag.
                                when (tag) {
                                    null -> CacheModel.visitData = bean.getString("list")
                                    "2" -> CacheModel.visitData2 = bean.getString("list")
                                    "5" -> CacheModel.visitData5 = bean.getString("list")
                                    "6" -> CacheModel.visitData6 = bean.getString("list")
                                    "7" -> CacheModel.visitData7 = bean.getString("list")
                                }
                            }

                            loadOk(isRefresh, bean.getArray("list"))
                            page++

                        } else {
                            // Both a network error and an unsuccessful response call loadError
                            // with the same isRefresh flag and leave page unchanged.
                            loadError(isRefresh)
                            toast(bean.msg)
                        }
                    }
                })
    }

}
