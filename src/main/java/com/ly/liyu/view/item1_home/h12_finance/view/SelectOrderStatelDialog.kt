/*
 * Wraps a single-choice dialog that lists dictionary entries fetched for the given codes, and
 * reports each pick through ok with its index and CodeBean. The list is first filled from a
 * SharedManager cache keyed "normal-" plus codes. It is then refreshed from the server, and that
 * refresh also rewrites the cache. show opens the dialog at once when entries exist; otherwise it
 * fetches them and opens the dialog when the response arrives. select reports an entry by its code
 * without opening anything.
 */
package com.ly.liyu.view.item1_home.h12_finance.view

import android.content.Context

import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.select.SelectSingleDialog
import com.fennetra.ext.java.forEach
import com.fennetra.json.JsonArray

class SelectOrderStatelDialog(context: Context, private val codes: String, val ok: (Int, CodeBean) -> Unit) {
    private var dialog: SelectSingleDialog = SelectSingleDialog(context)
    private var list: ArrayList<CodeBean> = ArrayList()

    init {
        // Cached entries make the dialog usable before the request returns; an empty string means
        // nothing is cached.
        var s = SharedManager.getString("normal-$codes")
        if (s.isNotEmpty()) {
            JsonArray(s).forEach { list.add(CodeBean(it.optString("value"), it.optString("label"))) }
            dialog.setList(list)
        }
        // This refresh runs quietly, because isShow false keeps the dialog closed.
        loadList(false)
    }

    private fun loadList(isShow: Boolean) {
        httpPost("/system/dict/getPageUseDict")
                .param("codes", codes)
                .okBean {
                    if (it.success) {
                        // Clearing first stops cached and fresh entries from being listed twice.
                        list.clear()
                        val array = it.getArray(codes)
                        SharedManager.putString("normal-$codes", array.toString())
                        array.forEach { list.add(CodeBean(it.optString("value"), it.optString("label"))) }
                        dialog.setList(list)
                        if (isShow) {
                            dialog.show(object : SelectSingleDialog.SelectCallback {
                                override fun onSelect(i: Int, bean: CodeBean) {
                                    ok(i, bean)
                                }

                            })
                        }
                    }
                }
    }

    fun select(code: String) {
        // The first match wins, and an unknown code leaves ok uncalled.
        for (i in 0..(list.size - 1)) {
            if (list[i].code == code) {
                ok(i, list[i])
                return
            }
        }
    }

    fun setIndex(i: Int) {
        dialog?.setIndex(i)
    }

    fun show() {
        if (list.isNotEmpty()) {
            dialog.show(object : SelectSingleDialog.SelectCallback {
                override fun onSelect(i: Int, bean: CodeBean) {
                    ok(i, bean)
                }
            })
        } else {
            loadList(true)
        }
    }
}
