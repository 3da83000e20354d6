/*
 * Loads a list of platform options once at construction into a shared list and a multi-select
 * dialog. show() opens the dialog straight away if the list already holds entries. Otherwise it
 * requests the list again and opens the dialog only after a successful reply. Each confirmed
 * selection goes to ok.
 */
package com.ly.liyu.view.pub

import android.content.Context
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.select.SelectDoubleDialog
import com.fennetra.ext.java.forEach

class SelectBigdataFundDialog(context: Context, val ok: (list: List<CodeBean>) -> Unit) {
    private var dialog = SelectDoubleDialog(context)
    private var list = arrayListOf<CodeBean>()

    init {
        loadList(false)
    }

    private fun loadList(isShow: Boolean) {
        httpPost("/system/preLoan/getPlatformSelect")
            .okBean {
                if (it.success) {
                    // Cleared first so that a reload replaces the entries instead of appending
                    // duplicates.
                    list.clear()
                    it.getArray("pre_loan_platform").forEach {
                        list.add(CodeBean(it.optString("value"), it.optString("label")))
                    }
                    dialog.setList(list)
                    if (isShow) {
                        dialog.show(object : SelectDoubleDialog.SelectCallback {
                            override fun onSelect(list: List<CodeBean>) {
                                ok(list)
                            }
                        })
                    }
                }
            }
    }

    fun show() {
        // The list is still empty if the first load failed, has not returned yet, or returned
        // nothing, so a new request is made.
        if (list.isNotEmpty()) {
            dialog.show(object : SelectDoubleDialog.SelectCallback {
                override fun onSelect(list: List<CodeBean>) {
                    ok(list)
                }
            })
        } else {
            loadList(true)
        }
    }
}
