/*
 * Shows a paged list of E分期征信 orders on top of RecyclerListActivity, using FoundBean and
 * FoundAdapter. On create it first shows the cached first page, then requests page 1. Each
 * successful load advances page, and a "refresh_epd" bus message reloads from the start. Row taps
 * open details or dial the customer after a confirm dialog. Edit and apply also require
 * DisplayModel.menuEpdEdit.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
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

class EpdActivity : RecyclerListActivity<FoundBean>() {

    /**
     * The base class calls this to turn each Json entry of a loaded array into a row bean.
     */
    override fun getBean(json: Json) = FoundBean(json)

    override fun getAdapter(list: ArrayList<FoundBean>) = FoundAdapter(list)

    /**
     * The next page to request. It is reset to 1 on refresh and advanced only after a successful
     * load.
     */
    private var page = 1  //第几页

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_activity)
        findViewById<TitleView>(R.id.titleView).setTitle("E分期征信")

        //recyclerView
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        //refreshLayout
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        //刷新状态
        initRefresh(recyclerView, refreshLayout, true, findViewById<LinearLayout>(R.id.layoutDefault))

        // Cached rows are shown before the network request, and the refresh result then replaces
        // them.
        initData()
        init()

        loadData(true)
    }

    @Subscribe
    fun onBus(msg: String) {
        // Only this exact string triggers a reload; any other String message is ignored.
        if (msg == "refresh_epd") {
            loadData(true)
        }
    }

    private fun initData() {
        // The cache holds the list text from the last successful refresh, so only first-page rows
        // are restored here.
        if (CacheModel.epdData.isNotEmpty()) loadOk(true, JsonArray(CacheModel.epdData))
    }

    private fun init() {

        //搜索
        findViewById<TitleView>(R.id.titleView).setRightImageListener(View.OnClickListener {
            startActivity(Intent(activity, EpdSearchActivity::class.java))
        })

        //新增订单
        findViewById<DragLayout>(R.id.buttonAdd).setVisible(DisplayModel.menuEpdEdit)
        findViewById<DragLayout>(R.id.buttonAdd).setDelayClickListener {
            startActivity(Intent(activity, EpdAddActivity::class.java))
        }

        //详情
        findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener { position ->
            startActivity(Intent(activity, EpdInfoActivity::class.java).putExtra("id", list[position].id))
        }

        //拨打电话
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.textPhone) { position ->
            loadPhone(list[position].customerId) { phone ->
                UIDialog.show(activity, "是否拨打电话 $phone ？") {
                    SysUtil.callDelay(activity, phone)
                }
            }
        }

        //编辑订单
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonEdit) { position ->
            if (DisplayModel.menuEpdEdit) {
                startActivity(Intent(activity, EpdUpdateActivity::class.java).putExtra("id", list[position].id))
            } else {
                toast("无编辑E分期征信权限")
            }
        }

        //补件
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonApply) { position ->
            if (DisplayModel.menuEpdEdit) {
                startActivity(Intent(activity, EpdApplyActivity::class.java).putExtra("id", list[position].id))
            } else {
                toast("无编辑E分期征信权限")
            }
        }
    }

    override fun loadData(isRefresh: Boolean) {

        // A refresh restarts at page 1, while a load-more request keeps the current page. For
        // example, a refresh requests page 1 and moves page to 2; the next load-more then requests
        // page 2 and moves page to 3.
        if (isRefresh) page = 1  //刷新

        httpPost("/system/eCredit/search/list")
                .param("pageNo", page)
                .param("pageSize", 20)
                .error(object : StringCallBack {
                    // On a network failure page is left unchanged, so a retry asks for the same
                    // page again.
                    override fun logic(result: String) {
                        loadError(isRefresh)
                        toast("网络连接失败，请检查网络")
                    }
                }).okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // Only a refresh writes the cache, so the cache never holds rows from
                            // later pages.
                            if (isRefresh) {
                                CacheModel.epdData = bean.getString("list") //缓存
                            }
                            loadOk(isRefresh, bean.getArray("list"))
                            page++
                        } else {
                            // A server-side failure also leaves page unchanged and shows the
                            // server's message.
                            loadError(isRefresh)
                            toast(bean.msg)
                        }
                    }
                })

    }


}
