/*
 * Base fragment for paged lists that connects the shared list layout's recycler, refresh and empty
 * views to the inherited refresh logic, then starts the first load.
 */
package com.ly.liyu.view.base

import android.os.Bundle
import android.widget.LinearLayout

import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RecyclerListFragment

abstract class BaseListFragment<T> : RecyclerListFragment<T>() {
    override fun onCreated(savedInstanceState: Bundle?) {
        initRefresh(
            requireView().findViewById(R.id.recyclerView),
            requireView().findViewById(R.id.refreshLayout),
            true,
            requireView().findViewById<LinearLayout>(R.id.layoutDefault)
        )
        // The subclass sets up first, so its adapter and state exist before the first request's
        // results arrive.
        init(savedInstanceState)
        loadData(true)
    }

    abstract fun init(savedInstanceState: Bundle?)

    override fun getLayout(): Int {
        return R.layout.base_list_fragment
    }
}
