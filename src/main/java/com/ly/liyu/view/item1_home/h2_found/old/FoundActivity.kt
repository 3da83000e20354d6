/*
 * Shows a paged, pull-to-refresh list of old-system credit records, first from a cached JSON
 * string and then from the server. onCreate wires the views, shows any cached rows, attaches the
 * listeners and requests page 1. loadData(true) restarts at page 1, while loadData(false)
 * continues from the page counter, which only a successful response advances. Posting the string
 * "refresh_found" on the event bus reloads from page 1. Row taps open detail, edit or apply
 * screens, or a call dialog; edit and apply are gated by DisplayModel.menuFoundEdit.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.DragLayout
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.item1_home.h2_found.FoundAdapter
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import org.greenrobot.eventbus.Subscribe

class FoundActivity : RecyclerListActivity<FoundBean>() {
    /**
     * Next page to request; reset to 1 on refresh and advanced only after a successful response,
     * so a failed request repeats the same page.
     */
    private var page = 1///页码
    override fun getBean(json: Json) = FoundBean(json)
    override fun getAdapter(list: ArrayList<FoundBean>) = FoundAdapter(list)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_activity)
        findViewById<TitleView>(R.id.titleView).setTitle("老系统征信")
        initRefresh(findViewById<RecyclerView>(R.id.recyclerView), findViewById<SwipeRefreshLayout>(R.id.refreshLayout), true, findViewById<LinearLayout>(R.id.layoutDefault))
        // Runs before the first request so cached rows appear at once; the loadData(true) below
        // then replaces them.
        initData()
        init()
        loadData(true)
    }

    @Subscribe
    fun onBus(msg: String) {
        if (msg == "refresh_found") {///老系统征信列表刷新
            loadData(true)
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        val cacheValue = CacheModel.foundData
        // An empty cache string is skipped rather than parsed as a JSON array.
        if (cacheValue.length > 0) {///有缓存
            loadOk(true, JsonArray(cacheValue))
        }
    }

    /**
     * 初始化
     */
    private fun init() {
        findViewById<TitleView>(R.id.titleView).setRightImageListener { startActivity(Intent(activity, FoundSearchActivity::class.java)) }
        // The permission flag is read once here, so a later change to it does not hide or show the
        // button until the screen is recreated.
        findViewById<DragLayout>(R.id.buttonAdd).setVisible(DisplayModel.menuFoundEdit)///是否显示添加按钮
        findViewById<DragLayout>(R.id.buttonAdd).setDelayClickListener { startActivity(Intent(activity, FoundAddActivity::class.java)) }///点击添加按钮
        findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener { position ->
            startActivity(Intent(activity, FoundInfoActivity::class.java).putExtra("id", list[position].id))
        }///项目点击监听
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.textPhone) { position ->
            val customerId = list[position].customerId
            // The number is fetched by customer id on every tap, and the call starts only after
            // the user confirms in the dialog.
            loadPhone(customerId) { phone ->
                UIDialog.show(activity, "是否拨打电话 $phone ？") {
                    SysUtil.callDelay(activity, phone)
                }
            }
        }///拨打客户电话
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonEdit) { position ->
            if (DisplayModel.menuFoundEdit) {
                startActivity(Intent(activity, FoundUpdateActivity::class.java).putExtra("id", list[position].id))
            } else {
                toast("无编辑老系统征信权限")
            }
        }///点击编辑
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonApply) { position ->
            if (DisplayModel.menuFoundEdit) {
                startActivity(Intent(activity, FoundApplyActivity::class.java).putExtra("id", list[position].id))
            } else {
                toast("无编辑老系统征信权限")
            }
        }///点击申请
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        httpPost("/system/oCredit/search/list")
                .param("pageNo", page)
                .param("pageSize", 20)
                .error {
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    if (it.success) {
                        // Only a refresh writes the cache, so it holds just the first page of 20
                        // as raw JSON text. Example: a refresh loads pageNo 1 and sets page to 2;
                        // the next load-more sends pageNo 2, and page becomes 3.
                        if (isRefresh) {
                            val array = it.getString("list")
                            CacheModel.foundData = array
                        }
                        loadOk(isRefresh, it.getArray("list"))
                        page++
                    } else {
                        loadError(isRefresh)
                        toast(it.msg)
                    }
                }

    }
}
