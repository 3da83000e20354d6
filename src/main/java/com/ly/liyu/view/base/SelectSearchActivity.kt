/*
 * Base selection screen with a title and a search box over a paged list. It loads as soon as it is
 * created, and it searches even when the box is empty, so a list shows before anything is typed.
 * The subclass provides the title, hint, key, URL and list events. Each request posts the box
 * text, the page number and a page size of 20.
 */
package com.ly.liyu.view.base

import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.ClearEditText
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addTextAfterListener
import com.fennetra.ext.view.setOnEditorSearchListener

abstract class SelectSearchActivity<T> : RecyclerListActivity<T>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_search_activity)
        findViewById<TitleView>(R.id.titleView).setTitle(getTitleString())
        initRefresh(
                findViewById(R.id.recyclerView),
                findViewById(R.id.refreshLayout),
                false,
                findViewById<LinearLayout>(R.id.layoutDefault)
        )
        init()
        loadData(true)
    }

    abstract fun getTitleString(): String

    private var page = 1

    private fun init() {
        findViewById<ClearEditText>(R.id.editSearch).hint = getHint()
        findViewById<ClearEditText>(R.id.editSearch).setOnEditorSearchListener {
            progress.show()
            loadData(true)
        }
        // Every text change, including clearing the box, reloads from page one with the current
        // text after the 500 ms delay.
        findViewById<ClearEditText>(R.id.editSearch).addTextAfterListener(500L) {
            loadData(true)
        }
        initEvent(findViewById(R.id.recyclerView))
    }

    abstract fun getHint(): String

    abstract fun initEvent(recyclerView: RecyclerView)

    abstract fun getKey(): String

    abstract fun getLoadUrl(): String

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        httpPost(getLoadUrl()).param(getKey(),findViewById<ClearEditText>(R.id.editSearch).text).param("pageNo", page).param("pageSize", 20).error {
            progress.cancel()
            loadError(isRefresh)
            toast("网络连接失败，请检查网络")
        }.okBean {
            progress.cancel()
            if (it.success) {
                loadOk(isRefresh, it.getArray("list"))
                // The page advances only on success, so a failed load-more asks for the same
                // pageNo next time.
                page++
            } else {
                loadError(isRefresh)
                toast(it.msg)
            }
        }
    }
}
