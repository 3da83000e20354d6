/*
 * Searches locally stored orders of one status, taken from the "status" extra (default 0), and
 * shows matches through SDKLocalListAdapter. Text changes reload results through a listener
 * created with the value 200, and clearing the field empties the list. loadData queries
 * OrderDb.selectSearch with the current text. Tapping a row either offers deletion of a closed
 * order or, once PublicLogic.loadServerTime calls back, opens the add screen or the upload
 * preview.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.content.Intent
import android.os.Bundle
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseListActivity
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity
import com.ralrevel.common_eval_sdk.packages.preview.UploadPreviewActivity
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.util.SystemUtil
import com.ralrevel.common_eval_sdk.util.addOnItemChildClickListener
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.addTextAfterListener
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.setOnEditorSearchListener
import com.ralrevel.common_eval_sdk.util.toast
import kotlinx.android.synthetic.main.common_eval_sdk_activity_search_list.*

class SDKLocalListSearchActivity : SDKBaseListActivity<OrderBean>(false) {
    override fun getContentView(): Int = R.layout.common_eval_sdk_activity_search_list

    // Used as the filter for OrderDb.selectSearch; it is read in onCreate before init wires the
    // listeners.
    private var status = 0
    override fun getAdapter(list: ArrayList<*>) = SDKLocalListAdapter(this, list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        status = intent.getIntExtra("status", 0)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Nothing is re-queried when no adapter exists or the list is empty. Otherwise, non-empty
        // search text reloads results whenever the screen returns to the foreground.
        if (adapter == null || list.isEmpty()) {
            return
        }
        if (edit_search.getString().isNotEmpty()) {
            loadData(true)
        }
    }

    private fun init() {
        edit_search.requestFocus()
        button_cancel.setOnClickListener { finish() }
        edit_search.setOnEditorSearchListener {
            refresh()
            loadData(true)
        }
        // Empty text clears results through loadOk rather than loadData, which would show the
        // "enter search content" toast.
        edit_search.addTextAfterListener(200) { text ->
            if (text.isNotEmpty()) {
                loadData(true)
            } else {
                loadOk(true, ArrayList())
            }
        }
        recyclerView.addOnItemClickListener { position ->
            val model = list[position]

            // Closed orders cannot be opened; the only action offered is deletion.
            if (model.isClosed) {
                (adapter as SDKLocalListAdapter).deleteClosedDialog(position, model)
                return@addOnItemClickListener
            }

            PublicLogic.loadServerTime(this) { time ->
                if (model.status == null || model.status != 11) {
                    startActivity(Intent(this, SDKAddActivity::class.java).putExtra("order_id", model.order_id))
                } else {
                    startActivity(Intent(this, UploadPreviewActivity::class.java).putExtra("order_id", model.order_id))
                }
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.button_copy) { position ->
            SystemUtil.copyToClipboard(this, list[position].order_no ?: list[position].order_id)
            toast(this, "已复制到剪切板")
        }
    }

    override fun loadData(isRefresh: Boolean) {
        // Blank search text stops the refresh indicator and shows a prompt instead of querying.
        if (edit_search.getString().isNull()) {
            setRefreshing(false)
            toast(this, "请输入搜索内容")
            return
        }
        loadOk(isRefresh, OrderDb.selectSearch(status, edit_search.getString()))
    }
}
