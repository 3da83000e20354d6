/*
 * Base fragment that lists beans in a RecyclerView with pull-to-refresh. initRefresh has to run
 * before any load, because it creates list and adapter, and here the refresh layout is required. A
 * pull calls onRefresh, which starts loadData through a DelayTask. loadOk rebuilds list from the
 * JSON array via getBean and notifies the adapter, while loadError just stops the spinner.
 */
package com.fennetra.baselibrary.kot.refresh

import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ly.baselibrary.R
import com.ly.baselibrary.actor.async.DelayTask
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import java.util.ArrayList

abstract class RefreshListFragment<T> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, IRefreshView {


    private var refreshLayout: SwipeRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var layoutDefault: View? = null

    lateinit var list: ArrayList<T>
    lateinit var adapter: BaseQuickAdapter<*, *>


    @JvmOverloads
    fun initRefresh(recyclerView: RecyclerView, refreshLayout: SwipeRefreshLayout, isCircle: Boolean = false, layoutDefault: View? = null) {
        list = ArrayList()
        this.refreshLayout = refreshLayout
        this.recyclerView = recyclerView
        this.layoutDefault = layoutDefault
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        adapter = getAdapter(list)
        recyclerView.adapter = adapter
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        // isCircle shows the spinner straight away, and measure(0, 0) first gives the layout a
        // size so it can draw it.
        if (isCircle) {
            refreshLayout.measure(0, 0)
            refreshLayout.isRefreshing = true
        }
    }

    protected abstract fun getAdapter(list: ArrayList<T>): BaseQuickAdapter<*, *>

    protected abstract fun getBean(json: Json): T

    override fun loadOk(js: JsonArray?) {
        refreshLayout?.isRefreshing = false
        // Clearing first means each load replaces rows instead of appending. A two-element array
        // arriving after four rows leaves two.
        list.clear()
        for (i in 0 until js!!.length()) {
            val json = js.getJson(i)
            val t = getBean(json)
            list.add(t)
        }

        adapter.notifyDataSetChanged()

        // The placeholder is shown only when the array had no elements and hidden otherwise.
        // Nothing happens when no layoutDefault was given.
        layoutDefault?.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
    }

    override fun loadError() {
        refreshLayout?.isRefreshing = false
    }

    override fun setRefreshing(refreshing: Boolean) {
        refreshLayout?.isRefreshing = refreshing
    }

    /**
     * Each pull creates and starts its own DelayTask with 800, and loadData runs from that task's
     * run, not directly here.
     */
    override fun onRefresh() {
        object : DelayTask(800) {
            override fun run() {
                loadData()
            }
        }.start()
    }
}
