/*
 * Shows the paged list of past evaluations. A title-bar button opens the search screen, and each
 * row's report button opens the report in a web page. The page field holds the paging state:
 * loadData resets it to 1 on refresh and advances it only after a successful load, so a failed
 * load asks for the same page again. onCreate wires the views, then calls refresh before the first
 * loadData(true).
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval.history

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.component.SDKWebActivity
import com.ralrevel.common_eval_sdk.model.ConditionHistoryBean
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener

class SDKConditionHistoryActivity : SDKBaseListActivity<ConditionHistoryBean>() {
    override fun getContentView(): Int = R.layout.common_eval_sdk_activity_base_list
    override fun getAdapter(list: ArrayList<*>): SDKConditionHistoryAdapter = SDKConditionHistoryAdapter(this, list)
    /**
     * Next page number to request, starting at 1.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("估值历史")
        initSearch()
        init()
        refresh()
        loadData(true)
    }

    private fun initSearch() {
        findViewById<ImageButton>(R.id.ib_right).setImageResource(R.drawable.common_eval_sdk_ic_search_white)
        findViewById<ImageButton>(R.id.ib_right).setOnClickListener {
            startActivity(Intent(this, SDKConditionHistorySearchActivity::class.java))
        }
    }


    private fun init() {
        // i is the row position and indexes the same list the adapter displays. The report URL
        // comes from that row's bean.
        recyclerView.addOnItemChildClickListener(R.id.button_report) { i ->
            startActivity(Intent(this, SDKWebActivity::class.java)
                    .putExtra("name", "估值报告")
                    .putExtra("url", list[i].reportUrl)
                    .putExtra("top", -60)
            )
        }
    }

    override fun loadData(isRefresh: Boolean) {
        // On a refresh, loading starts again from page 1. Otherwise it continues from the page
        // after the last successful load.
        if (isRefresh) page = 1
        // A null search asks for history with no search term.
        loadConditionHistory(this@SDKConditionHistoryActivity, page, null, error = {
            loadError(isRefresh)
        }, ok = {
            loadOk(isRefresh, it)
            page++
        })
    }
}
