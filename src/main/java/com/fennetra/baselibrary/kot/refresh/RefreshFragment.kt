/*
 * Ties a SwipeRefreshLayout to a fragment. initRefresh stores the layout and registers the
 * fragment as its listener. A pull calls onRefresh, which runs loadData through a DelayTask, and
 * loadOk or loadError then stop the spinner. Every refreshLayout call is null-safe, so these
 * methods do nothing before initRefresh.
 */
package com.fennetra.baselibrary.kot.refresh

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ly.baselibrary.R
import com.ly.baselibrary.actor.async.DelayTask
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.json.JsonArray

abstract class RefreshFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, IRefreshView {

    private var refreshLayout: SwipeRefreshLayout? = null


    @JvmOverloads
    fun initRefresh(refreshLayout: SwipeRefreshLayout, isCircle: Boolean = false) {
        this.refreshLayout = refreshLayout
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        // With isCircle the spinner shows at once, before any pull, and measure(0, 0) gives the
        // layout a size first.
        if (isCircle) {
            refreshLayout.measure(0, 0)
            refreshLayout.isRefreshing = true
        }
    }


    override fun loadOk(js: JsonArray?) {
        refreshLayout?.isRefreshing = false
    }

    override fun loadError() {
        refreshLayout?.isRefreshing = false
    }

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    override fun onRefresh() {
        object : DelayTask(800) {
            override fun run() {
                loadData()
            }
        }.start()


    }
}
