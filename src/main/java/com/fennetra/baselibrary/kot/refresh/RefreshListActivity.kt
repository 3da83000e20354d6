/*
 * Base activity that shows a list of beans in a RecyclerView with pull-to-refresh. initRefresh
 * must run first: it creates list, hands it to the subclass's getAdapter and wires the optional
 * refresh layout. A pull calls onRefresh, which starts loadData. loadOk then replaces list's
 * contents with beans built by getBean and redraws, while loadError only stops the spinner. An
 * optional layoutDefault view appears when a load returns no rows.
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
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import java.util.ArrayList

abstract class RefreshListActivity<T> : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, IRefreshView {


    private var refreshLayout: SwipeRefreshLayout? = null

    private var recyclerView: RecyclerView? = null

    private var layoutDefault: View? = null

    /**
     * Created in initRefresh, and this same instance is passed to getAdapter, so loadOk refills it
     * in place rather than reassigning it.
     */
    lateinit var list: ArrayList<T>
    lateinit var adapter: BaseQuickAdapter<*, *>


    @JvmOverloads
    fun initRefresh(recyclerView: RecyclerView, refreshLayout: SwipeRefreshLayout?, isCircle: Boolean = false, layoutDefault: View? = null) {
        list = ArrayList()
        this.refreshLayout = refreshLayout
        this.recyclerView = recyclerView
        this.layoutDefault = layoutDefault
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        adapter = getAdapter(list)
        recyclerView.adapter = adapter
        // refreshLayout may be null, which leaves the screen without pull-to-refresh. The later
        // spinner calls in loadOk, loadError and setRefreshing then do nothing.
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
            refreshLayout.setOnRefreshListener(this)
            if (isCircle) {
                refreshLayout.measure(0, 0)
                refreshLayout.isRefreshing = true
            }
        }

    }

    protected abstract fun getAdapter(list: ArrayList<T>): BaseQuickAdapter<*, *>

    protected abstract fun getBean(json: Json): T

    override fun loadOk(js: JsonArray?) {
        if (refreshLayout != null && refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
        // Clearing first makes each load replace the rows instead of appending. For example, a
        // 3-element array arriving after 5 rows leaves exactly 3.
        list.clear()
        for (i in 0 until js!!.length()) {
            val json = js.getJson(i)
            val t = getBean(json)
            list.add(t)
        }
        
        adapter.notifyDataSetChanged()

        // layoutDefault is visible only when the load produced zero rows. An empty array shows it,
        // and one row hides it.
        layoutDefault?.visibility = if (list.size > 0) View.GONE else View.VISIBLE
    }

    override fun loadError() {
        if (refreshLayout != null && refreshLayout != null) {
            refreshLayout!!.isRefreshing = false
        }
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
