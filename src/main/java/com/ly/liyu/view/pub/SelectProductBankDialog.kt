/*
 * Lets the user pick one product from a single-choice dialog and hands the index and entry to ok.
 * Each entry keeps its product JSON in json, so callers get more than id and name. The cache key
 * depends on productType. The list is filled from that cache first and then from the server, and
 * show fetches before opening when nothing is loaded yet.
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

class SelectProductBankDialog(context: Context, val productType:Int? = null, val ok:(Int,CodeBean)->Unit) {
    internal var dialog: SelectSingleDialog = SelectSingleDialog(context)
    internal var list: ArrayList<CodeBean> = ArrayList()
    /**
     * productType 3 gives "select-product-bank-3" and null gives "select-product-bank", which
     * keeps the lists for different types apart.
     */
    val KEY = "select-product-bank" + (productType?.let { "-$it" } ?: "");
    init {
        SharedManager.getString(KEY).apply {
            if (length > 0) {
                JsonArray(this).forEach {
                    list.add(CodeBean(it.optString("id"),it.optString("productName")).apply { json = it })
                }
                dialog.setList(list)
            }
        }
        loadList(false)
    }

    private fun loadList(isShow: Boolean) {
        // productType is the same value that chose KEY, so the reply is cached under the key for
        // that type.
        httpPost("/system/order/getProducts").param("productType",productType).okBean(object : NetCallBack{
            override fun result(bean: NetBean) {
                if (bean.success) {
                    list.clear()
                    SharedManager.putString(KEY,bean.string)
                    bean.array.forEach {
                        list.add(CodeBean(it.optString("id"),it.optString("productName")).apply { json = it })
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
     * Matches against id values; the first match goes to ok and returns from select, and an
     * unknown id calls nothing.
     */
    fun select(code: String) {
        list.forEachIndexed { index, bean ->
            if (bean.code == code){
                ok(index, list.get(index));
                return;
            }
        }
    }

    /**
     * An empty list means neither the cache nor an earlier request filled it, so loading is tried
     * again and the dialog appears only if it succeeds.
     */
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
