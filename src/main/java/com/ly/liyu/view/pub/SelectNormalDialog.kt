/*
 * Shows a single-choice dialog of dictionary entries for codes and passes the chosen index and
 * entry to ok. Construction fills the shared list from a cache, then refreshes it from the server.
 * show opens the dialog at once, or, while the list is still empty, fetches first and opens it
 * only after a successful reply.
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

class SelectNormalDialog(context: Context, val codes:String, val ok:(Int,CodeBean)->Unit) {
    internal var dialog: SelectSingleDialog = SelectSingleDialog(context)
    internal var list: ArrayList<CodeBean> = ArrayList()

    init {
        // Fill the list from the cached dictionary before the request returns
        SharedManager.getString("normal-"+codes).apply {
            if (length > 0) {
                JsonArray(this).forEach {
                    list.add(CodeBean(it.optString("value"), it.optString("label")))
                }
                dialog.setList(list)
            }
        }
        // Refresh without opening the dialog; a successful reply overwrites both the list and the
        // cache.
        loadList(false)
    }

    /**
     * isShow is true only when called from show; a failed reply leaves the list, cache and dialog
     * untouched and shows nothing.
     */
    private fun loadList(isShow: Boolean) {
        httpPost("/system/dict/getPageUseDict").param("codes",codes).okBean(object : NetCallBack{
            override fun result(bean: NetBean) {
                if (bean.success) {
                    list.clear()
                    // The reply's array is read under the key named by codes itself, and only that
                    // array is cached, so init can parse it back as a JsonArray.
                    bean.getArray(codes).run {
                        SharedManager.putString("normal-"+codes,this.toString())
                        this.forEach {
                            list.add(CodeBean(it.optString("value"),it.optString("label")))
                        }
                    }
                    dialog.setList(list)
                    if (isShow)
                        dialog.show(object : SelectSingleDialog.SelectCallback {
                            override fun onSelect(i: Int, bean: CodeBean) {
                                ok(i, bean)
                            }
                        })
                }
            }
        })
    }

    /**
     * Reports the first entry whose code matches, e.g. code "2" among entries "1","2" calls ok(1,
     * entry); the return leaves select itself, and no match calls nothing.
     */
    fun select(code: String) {
        list.forEachIndexed { index, bean ->
            if (bean.code == code){
                ok(index, list.get(index));
                return;
            }
        }
    }

    fun setIndex( index: Int) {
        dialog.index = index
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
