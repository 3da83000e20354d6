/*
 * Drives a paged RecyclerView inside a SwipeRefreshLayout for a Fragment, with the same flow as
 * the Activity version. initRefresh must run first, because it creates the lateinit list. Swipe
 * and end-of-list gestures call loadData after a delay. The subclass answers through loadOk, which
 * appends beans built by getBean and builds or refreshes the adapter from getAdapter, or through
 * loadError. Each gesture is switched off while the other one's load is running.
 */
package com.fennetra.baselibrary.kot.refresh

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener
import com.ly.baselibrary.R
import com.ly.baselibrary.actor.async.DelayTask
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

abstract class RecyclerListFragment<T> : BaseFragment(), OnRefreshListener,
    RequestLoadMoreListener, IRecyclerView {
    /**
     * A page shorter than this turns load-more off. It is reset to 10 on initRefresh and on each
     * refresh, and takes the length of any page longer than 9.
     */
    protected var SIZE = 0
    lateinit var list: ArrayList<T>

    /**
     * The list property already has a JVM getter named getList, so this function gets another JVM
     * name to avoid a clash.
     */
    @JvmName("getListOf")
    fun getList(): ArrayList<T> = list

    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var layoutDefault: View? = null
    var adapter: BaseQuickAdapter<*, *>? = null
    /**
     * Headers are attached only when an adapter is created, so a header added afterwards waits for
     * the next adapter rebuild.
     */
    private val listHeader = ArrayList<View>()

    /**
     * @param isCircle 是否手动刷新小圆圈
     */
    fun initRefresh(
        recyclerView: RecyclerView,
        refreshLayout: SwipeRefreshLayout,
        isCircle: Boolean = false,
        layoutDefault: View? = null
    ) {
        SIZE = 10
        list = ArrayList()
        this.recyclerView = recyclerView
        this.refreshLayout = refreshLayout
        this.layoutDefault = layoutDefault
        // The host activity is the context here, and resources is read below, so the fragment must
        // be attached when initRefresh runs.
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        // With isCircle the spinner is turned on by code after the layout is measured, without a
        // swipe.
        if (isCircle) {
            refreshLayout.measure(0, 0)
            refreshLayout.isRefreshing = true
        }
    }

    fun addHeader(view: View) {
        listHeader.add(view)
    }

    /**
     * Set when loadError created the adapter, so the next loadOk replaces that adapter instead of
     * only notifying it.
     */
    private var isTemp = false

    override fun loadOk(isRefresh: Boolean, js: JsonArray) {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
        // A refresh resets the threshold to 10 and clears the old items before the page is
        // appended.
        if (isRefresh) {
            SIZE = 10
            list.clear()
        }
        val len = js.length()
        for (i in 0 until len) {
            list.add(getBean(js.getJson(i)))
        }
        if (adapter != null && !isTemp) {
            adapter!!.notifyDataSetChanged()
        } else {
            isTemp = false
            // Headers are removed from the old adapter first, because the same View objects are
            // added to the new one and a View can have only one parent.
            adapter?.removeAllHeaderView()
            adapter = getAdapter(list)
            if (recyclerView != null) {
                recyclerView!!.adapter = adapter
            }
            if (adapter != null) {
                adapter!!.setOnLoadMoreListener(this)
            }
            for (view in listHeader) {
                if (adapter != null) {
                    adapter!!.addHeaderView(view)
                }
            }
        }
        // A refresh re-allows load-more. A next page ends the load-more state and re-enables the
        // pull-to-refresh that onLoadMoreRequested disabled.
        if (isRefresh) {
            if (refreshLayout != null) {
                refreshLayout!!.isRefreshing = false
            }
            if (adapter != null) {
                adapter!!.setEnableLoadMore(true)
            }
        } else {
            if (adapter != null) {
                adapter!!.loadMoreComplete()
            }
            if (refreshLayout != null) {
                refreshLayout!!.isEnabled = true
            }
        }
        // With SIZE 10, a page of 15 keeps load-more on and makes SIZE 15. A following page of 12
        // is under 15, so load-more is turned off.
        if (js.length() < SIZE) {
            if (adapter != null) {
                adapter!!.setEnableLoadMore(false)
            }
        }
        if (js.length() > 9) {
            SIZE = js.length()
        }
        // The empty view reflects only the list after this page; loadError leaves it unchanged.
        if (layoutDefault != null) {
            layoutDefault!!.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    protected abstract fun getAdapter(list: ArrayList<T>): BaseQuickAdapter<*, *>

    protected abstract fun getBean(json: Json): T

    /**
     * The list is not changed on failure. If no adapter exists yet, one is built over the current
     * list with headers and isTemp set, so the next success rebuilds it.
     */
    override fun loadError(isRefresh: Boolean) {
        if (adapter == null) {
            isTemp = true
            adapter = getAdapter(list)
            if (recyclerView != null) {
                recyclerView!!.adapter = adapter
            }
            if (adapter != null) {
                adapter!!.setOnLoadMoreListener(this)
            }
            for (view in listHeader) {
                if (adapter != null) {
                    adapter!!.addHeaderView(view)
                }
            }
        }
        // The gesture that was switched off when this load started is made usable again, as in
        // loadOk.
        if (isRefresh) {
            if (refreshLayout != null) {
                refreshLayout!!.isRefreshing = false
            }
            if (adapter != null) {
                if (adapter != null) {
                    adapter!!.setEnableLoadMore(true)
                }
            }
        } else {
            if (adapter != null) {
                if (adapter != null) {
                    adapter!!.loadMoreComplete()
                }
            }
            if (refreshLayout != null) {
                refreshLayout!!.isEnabled = true
            }
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshLayout != null) {
            refreshLayout!!.isRefreshing = refreshing
        }
    }

    /**
     * Load-more is switched off during the refresh; after a DelayTask of 800 the first page is
     * requested.
     */
    override fun onRefresh() {
        if (adapter != null) {
            adapter!!.setEnableLoadMore(false)
        }
        object : DelayTask(800) {
            override fun run() {
                loadData(true)
            }
        }.start()
    }

    /**
     * Pull-to-refresh stays off until this load ends in loadOk or loadError; after a DelayTask of
     * 500 the next page is requested.
     */
    override fun onLoadMoreRequested() {
        if (refreshLayout != null) {
            refreshLayout!!.isEnabled = false
        }
        object : DelayTask(500) {
            override fun run() {
                loadData(false)
            }
        }.start()
    }
}
