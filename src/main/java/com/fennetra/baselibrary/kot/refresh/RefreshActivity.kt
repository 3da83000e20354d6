/*
 * Adds pull-to-refresh to an Activity that loads its data in one piece. A swipe calls loadData
 * after a delay. The subclass then calls loadOk or loadError, and both only stop the spinner.
 * Before initRefresh, the spinner calls do nothing.
 */
package com.fennetra.baselibrary.kot.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.ly.baselibrary.R
import com.ly.baselibrary.actor.async.DelayTask
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.json.JsonArray

abstract class RefreshActivity : BaseActivity(), OnRefreshListener,
    IRefreshView {
    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * @param isCircle 是否手动刷新小圆圈
     */
    fun initRefresh(refreshLayout: SwipeRefreshLayout, isCircle: Boolean) {
        this.refreshLayout = refreshLayout
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        // With isCircle the layout is measured and the spinner is turned on by code, without a
        // swipe.
        if (isCircle) {
            refreshLayout.measure(0, 0)
            refreshLayout.isRefreshing = true
        }
    }

    /**
     * js is not used here; only the spinner is stopped.
     */
    override fun loadOk(js: JsonArray?) {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
    }


    override fun loadError() {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = refreshing
        }
    }

    /**
     * After a DelayTask of 800 loadData is called. The spinner keeps running until loadOk,
     * loadError or setRefreshing(false) stops it.
     */
    override fun onRefresh() {
        object : DelayTask(800) {
            override fun run() {
                loadData()
            }
        }.start()
    }
}
