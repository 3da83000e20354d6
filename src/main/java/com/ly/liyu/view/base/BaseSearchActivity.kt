/*
 * Base search screen for paged results. The subclass supplies the hint, query key, URL and list
 * setup. Each request posts the box text under that key, along with the page number, a page size
 * of 20 and any extra params. A keyboard search, or a non-empty text change after its 800 ms
 * delay, reloads from page one. The page counter moves only after a successful response, so
 * load-more requests continue from there.
 */
package com.ly.liyu.view.base

import android.os.Bundle
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.AlphaTextView
import com.ly.baselibrary.ui.ClearEditText
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addTextAfterListener
import com.fennetra.ext.view.setOnEditorSearchListener
import com.fennetra.json.JsonArray

abstract class BaseSearchActivity<T> : RecyclerListActivity<T>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_search_activity)
        initRefresh(
            findViewById(R.id.recyclerView),
            findViewById(R.id.refreshLayout),
            false,
            findViewById<LinearLayout>(R.id.layoutDefault)
        )
        init()
    }

    private fun init() {
        findViewById<ClearEditText>(R.id.editSearch).hint = getHint()
        findViewById<AlphaTextView>(R.id.buttonCancel).setOnClickListener {
            finish()
        }
        findViewById<ClearEditText>(R.id.editSearch).requestFocus()
        findViewById<ClearEditText>(R.id.editSearch).setOnEditorSearchListener {
            progress.show()
            loadData(true)
        }
        // an emptied search box clears the list instead of querying
        findViewById<ClearEditText>(R.id.editSearch).addTextAfterListener(800L){
            if (it.isNotEmpty()) {
                loadData(true)
            }else{
                loadOk(true, JsonArray())
            }
        }
        onInit(findViewById(R.id.recyclerView))
    }

    /**
     * data Params
     */
    private val dataParams = HashMap<String, Any>()

    /**
     * Params stored here are sent with every later request, and setting a key again replaces its
     * earlier value.
     */
    fun param(key: String, value: Any) {
        dataParams[key] = value
    }

    abstract fun getHint(): String

    abstract fun getKey(): String

    abstract fun onInit(recyclerView: RecyclerView)

    abstract fun getLoadUrl(): String

    private var page = 1

    override fun loadData(isRefresh: Boolean) {
        // An empty box sends no request and cancels the progress dialog that a keyboard search may
        // have just shown.
        if (findViewById<ClearEditText>(R.id.editSearch).text.isEmpty()) {
            progress.cancel()
            toast("请输入搜索内容！")
            return
        }
        if (isRefresh) {
            page = 1
        }
        httpPost(getLoadUrl()).param(getKey(), findViewById<ClearEditText>(R.id.editSearch).text).param("pageNo", page).param("pageSize", 20).param(dataParams).error {
            progress.cancel()
            loadError(isRefresh)
            toast("网络连接失败，请检查网络")
        }.okBean {
            progress.cancel()
            if (it.success) {
                loadOk(isRefresh, it.getArray("list"))
                // Example: after a refresh loads page 1, page becomes 2, so the next load-more
                // asks for pageNo 2; a failure leaves it unchanged for a retry.
                page++
            } else {
                loadError(isRefresh)
                toast(it.msg)
            }
        }
    }
}
