/*
 * A base screen for a RecyclerView list with pull-to-refresh and, when isEnableLoad is true,
 * page-by-page load-more. Subclasses supply the layout, the adapter and loadData. They report each
 * result back through loadOk or loadError, which fill the shared list and update the adapter and
 * the refresh indicator. In paging mode the adapter is only built once the first result or error
 * arrives, so header and footer views are stored and re-added to each new adapter. Without paging,
 * the adapter is built in onCreate and each result replaces the whole list.
 */
package com.ralrevel.common_eval_sdk.component

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.util.DelayTask

abstract class SDKBaseListActivity<T>(var isEnableLoad:Boolean=true) : SDKBaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    lateinit var list: ArrayList<T>//所有数据的缓存
    /**
     * Page-size threshold: a page shorter than this ends load-more; reset to 10 on each refresh.
     */
    protected var SIZE = 0
    /**
     * Set when loadError had to build an adapter with no data, so that the next loadOk rebuilds it
     * instead of only notifying it.
     */
    private var isTemp: Boolean = false//临时床架adpater,屏蔽加载下一页
    /**
     * Kept so every adapter built later in paging mode gets the same headers and footers.
     */
    private val listHeader = ArrayList<View>()
    private val listFooter = ArrayList<View>()
    var adapter: BaseQuickAdapter<*, *>? = null
    /**
     * Extra condition for showing layout_default when the list is empty; returning false keeps the
     * empty view hidden.
     */
    var onDefaultShow:(() -> Boolean)={true}
    abstract fun getContentView(): Int
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())

        recyclerView = findViewById(R.id.recycler_view)
        SIZE = 10
        list = ArrayList()
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()//刷新动画
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.setColorSchemeColors(ContextCompat.getColor(this,R.color.common_eval_sdk_colorPrimary))
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.setOnRefreshListener(this)
        // Without paging, loadOk only notifies, so the adapter must exist from the start and is
        // bound to the same list instance.
        if (!isEnableLoad){
            adapter=getAdapter(list)
            recyclerView.adapter = adapter
        }
    }

    protected fun setTitle(s: String) {
        findViewById<TextView>(R.id.tv_title)?.text = s
        findViewById<ImageButton>(R.id.ib_left)?.setOnClickListener { finish() }
    }


    protected abstract fun getAdapter(list: ArrayList<*>): BaseQuickAdapter<*, *>?


    protected fun refresh() {
        // The layout is measured before the indicator is switched on; this only shows the spinner
        // and does not itself call loadData.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.measure(0, 0)
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = true
    }

    fun addHeader(view: View) {//添加头部
        listHeader.add(view)
        // In paging mode the view is only stored here and is attached when loadOk or loadError
        // builds the adapter.
        if (!isEnableLoad) {
            adapter?.addHeaderView(view)
            adapter?.notifyDataSetChanged()
        }

    }

    fun addFooter(view: View) {//添加底部
        listFooter.add(view)
        if (!isEnableLoad) {
            adapter?.addFooterView(view)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The first branch appends or, on refresh, replaces the data and manages load-more; the second
     * replaces the whole list each time.
     */
    fun loadOk(isRefresh: Boolean, aList: List<T>) {//数据加载回来了
        if (isEnableLoad){
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
            if (isRefresh) {
                SIZE = 10
                list.clear()
            }
            aList.indices.forEach {
                list.add(aList[it])
            }
            // If the previous adapter was a placeholder from loadError, this branch falls through
            // to rebuilding.
            if (adapter != null && !isTemp) {//非刷新加载，已经早建了adapter
                adapter?.notifyDataSetChanged()//刷新
            } else {//第一次加载
                isTemp = false
                // Releases the stored header views from the old adapter before they are added to
                // the new one.
                adapter?.removeAllHeaderView()
                adapter = getAdapter(list)
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter//新适配器
                adapter?.setOnLoadMoreListener(this)
                listHeader.forEach { view ->
                    adapter?.addHeaderView(view)
                }

                listFooter.forEach { view ->
                    adapter?.addFooterView(view)
                }

            }
            // Undoes the steps taken when a load started: onRefresh turned load-more off, and
            // onLoadMoreRequested disabled pull-to-refresh.
            if (isRefresh) {//刷新
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                adapter?.setEnableLoadMore(true)
            } else {
                adapter?.loadMoreComplete()//加载完毕
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isEnabled = true
            }
            // Example: a refresh sets SIZE to 10; a page of 10 keeps load-more on; a following
            // page of 7 is under 10 and turns it off; a page of 12 would raise SIZE to 12.
            if (aList.size < SIZE) { //当前页加载出来的list小于缓存 最大的list size
                adapter?.setEnableLoadMore(false)
            } else {
                SIZE = aList.size
            }
            findViewById<LinearLayout>(R.id.layout_default)?.
                    visibility = if (list.isEmpty() && onDefaultShow())View.VISIBLE else View.GONE
        }else{
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
            list.clear()
            list.addAll(aList)
            adapter?.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.layout_default)?.
                    visibility = if (list.isEmpty() && onDefaultShow())View.VISIBLE else View.GONE
        }
    }

    fun loadError(isRefresh: Boolean) {//数据加载失败
        if (isEnableLoad){
            // An adapter is still needed after a failed first load so that headers, footers and
            // load-more are in place; isTemp marks it for rebuilding.
            if (adapter == null) {
                isTemp = true
                adapter = getAdapter(list)
                findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter//新适配器
                adapter?.setOnLoadMoreListener(this)
                listHeader.forEach { view ->
                    adapter?.addHeaderView(view)
                }

                listFooter.forEach { view ->
                    adapter?.addFooterView(view)
                }

            }
            // Only the control that started this load is reset; the list is left unchanged.
            if (isRefresh) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
            } else {
                adapter?.loadMoreComplete()
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isEnabled = true
            }
        }else{
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
        }

    }
    fun setRefreshing(refreshing:Boolean){
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = refreshing
    }
    abstract fun loadData(isRefresh: Boolean)
   override fun onRefresh() {//下拉刷新
       // Stops load-more from starting while a refresh is in progress; loadOk turns it back on.
       if (isEnableLoad)adapter?.setEnableLoadMore(false)
        object : DelayTask(500) {
            override fun run() {
                loadData(true)
            }
        }.start()
    }

    override fun onLoadMoreRequested() {//请求加载更多
        // Pull-to-refresh stays disabled until loadOk or loadError finishes this load-more.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isEnabled = false
        object : DelayTask(400) {
            override fun run() {
                loadData(false)//加载更多
            }
        }.start()


    }
}
