/*
 * Keeps a product list for a single-choice dialog, first filled from a JSON array cached in
 * SharedManager and then refreshed by a POST request. A successful refresh replaces the list,
 * writes the response string back to the cache and hands the list to the dialog. show opens the
 * dialog only when the list has entries; otherwise it requests the list and opens the dialog once
 * a successful response arrives. select finds an entry by code and reports it through the same ok
 * callback without showing anything.
 */
package com.ly.liyu.view.pub

import android.content.Context
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.select.SelectSingleDialog
import com.fennetra.ext.java.forEach
import com.fennetra.json.JsonArray

class SelectProductSearchDialog(context: Context, val ok: (Int, CodeBean) -> Unit)  {
    private var dialog = SelectSingleDialog(context)
    /**
     * The cache load, the network refresh and select all use this one list, and the dialog is
     * given this same object.
     */
    private var list = arrayListOf<CodeBean>()
    private val KEY = "select-product-search"

    init {
        val json = SharedManager.getString(KEY)
        if (json.isNotEmpty()) {
            JsonArray(json).forEach {
                val bean = CodeBean(it.optString("id"), it.optString("productName"))
                bean.json = it
                list.add(bean)
            }
            dialog.setList(list)
        }
        // Refreshes without showing the dialog, so the cached entries are replaced only if the
        // request succeeds.
        loadList(false)
    }

    private fun loadList(isShow: Boolean) {
        httpPost("/system/order/getIncomingOrStopOrderProductList")
            .param("isEnd", 0)
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // Cleared only on success, so a failed request keeps the cached entries,
                        // and a refill never stacks duplicates.
                        list.clear()
                        SharedManager.putString(KEY, bean.string)
                        bean.array.forEach {
                            val item = CodeBean(it.optString("id"), it.optString("productName"))
                            item.json = it
                            list.add(item)
                        }
                        dialog.setList(list)
                        // Only the call from show passes true, so the refresh started by init
                        // never opens the dialog.
                        if (isShow) {
                            dialog.show(object : SelectSingleDialog.SelectCallback {
                                override fun onSelect(i: Int, bean: CodeBean) {
                                    ok(i, bean)
                                }
                            })
                        }
                    }
                }
            })
    }

    /**
     * Linear scan where the first matching code wins; if nothing matches, ok is not called.
     */
    fun select(code: String) {
        for (i in 0 until list.size) {
            if (list[i].code == code) {
                ok(i, list[i])
                return
            }
        }
    }

    fun show() {
        // An empty list, for example on first run with nothing cached, starts a load that shows
        // the dialog after success.
        if (list.isNotEmpty())
            dialog.show(object : SelectSingleDialog.SelectCallback {
                override fun onSelect(i: Int, bean: CodeBean) {
                    ok(i, bean)
                }
            })
        else loadList(true)
    }
}
