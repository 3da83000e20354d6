/*
 * Searches evaluation history by the text in the search field and pages through the matches.
 * Pressing search on the keyboard clears the list and reloads. Editing the text reloads only when
 * the field is non-empty, and an empty field empties the list without a request. loadData reads
 * the field on every call, so later pages use whatever text is shown at that moment. page is reset
 * on refresh and advanced only after success.
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval.history

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.component.SDKWebActivity
import com.ralrevel.common_eval_sdk.model.ConditionHistoryBean
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener
import com.ralrevel.common_eval_sdk.util.addTextAfterListener
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.setOnEditorSearchListener
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkClearEditText

class SDKConditionHistorySearchActivity : SDKBaseListActivity<ConditionHistoryBean>() {
    override fun getContentView(): Int = R.layout.common_eval_sdk_activity_search_list
    override fun getAdapter(list: ArrayList<*>): SDKConditionHistoryAdapter = SDKConditionHistoryAdapter(this, list)
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("估值历史")
        init()
    }


    private fun init() {
        findViewById<CommonEvalSdkClearEditText>(R.id.edit_search).hint = "请输入车型/VIN码"
        // Focus starts in the search field. The list stays empty until the user searches or types,
        // because onCreate loads nothing.
        findViewById<CommonEvalSdkClearEditText>(R.id.edit_search).requestFocus()
        findViewById<TextView>(R.id.button_cancel).setOnClickListener { finish() }
        findViewById<CommonEvalSdkClearEditText>(R.id.edit_search).setOnEditorSearchListener {
            // refresh runs before the reload here but not in the text listener below.
            refresh()
            loadData(true)
        }
        // Non-empty text reloads from page 1. Cleared text calls loadOk with an empty list, so old
        // results disappear and no request is sent.
        findViewById<CommonEvalSdkClearEditText>(R.id.edit_search).addTextAfterListener(600) {
            if (it.isNotEmpty())
                loadData(true)
            else
                loadOk(true, arrayListOf())
        }
        // Report taps open the same web page as on the main history screen, using the tapped row's
        // URL.
        recyclerView.addOnItemChildClickListener(R.id.button_report) { i ->
            startActivity(Intent(this, SDKWebActivity::class.java)
                    .putExtra("name", "估值报告")
                    .putExtra("url", list[i].reportUrl)
                    .putExtra("top", -60)
            )
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) page = 1
        // The query is read from the field at call time, not saved with the page number.
        loadConditionHistory(this@SDKConditionHistorySearchActivity, page, findViewById<CommonEvalSdkClearEditText>(R.id.edit_search).getString(), {
            loadError(isRefresh)
        }, {
            loadOk(isRefresh, it)
            // The page advances only after ok, so a failed next-page load requests the same page
            // again.
            page++
        })
    }
}
