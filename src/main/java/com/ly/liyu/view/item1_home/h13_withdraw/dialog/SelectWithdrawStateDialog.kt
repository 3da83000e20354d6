/*
 * Wraps a reusable SelectSingleDialog that offers CodeBean options for the key given in codes.
 * Construction first fills the list from a SharedManager cache stored under "normal-<codes>", then
 * reads withdraw_status.json from the assets and replaces the list, refreshing that cache. show()
 * opens the picker, or reloads and then shows it if the list is still empty. select(code) reports
 * a match straight to ok without opening anything. Both paths hand ok the list index and the
 * chosen CodeBean.
 */
package com.ly.liyu.view.item1_home.h13_withdraw.dialog

import android.content.Context

import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.ui.select.SelectSingleDialog
import com.fennetra.ext.java.forEach
import com.fennetra.json.JsonArray

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

import kotlin.io.readText

class SelectWithdrawStateDialog(
    private val context: Context,
    private val codes: String,
    val ok: (index: Int, select: CodeBean) -> Unit
) {
    private var dialog = SelectSingleDialog(context)

    private var list = ArrayList<CodeBean>()

    init {
        // An empty string means nothing has been cached yet, and the list then stays empty until
        // loadList fills it.
        val codesStr = SharedManager.getString("normal-$codes")
        if (codesStr.isNotEmpty()) {
            JsonArray(codesStr).forEach {
                list.add(CodeBean(it.optString("value"), it.optString("label")))
            }

            dialog.setList(list)
        }

        // This runs synchronously in the constructor, so any cached entries are replaced by the
        // asset content before the constructor returns.
        loadList(false)
    }

    /**
     * Reads the whole asset as one string and parses it with NetBean. An IOException from open is
     * not caught here and reaches the caller. A read failure is only logged, and the fixed body
     * below is returned instead.
     */
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        val inputStream = context.assets.open(fileName)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        try {
            val text = bufferedReader.readText()
            return NetBean(text)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            bufferedReader.close()
        }
        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")
    }

    private fun loadList(isShow: Boolean) {
        val normalsJson = readAssetsAndReplaceItem("withdraw_status.json")
        if (normalsJson.success) {
            // The list is cleared before refilling so that entries loaded from the cache are not
            // duplicated.
            list.clear()
            val array = normalsJson.getArray(codes)
            // The array is cached so that the next construction can populate the list before the
            // asset is read.
            SharedManager.putString("normal-$codes", array.toString())
            array.forEach {
                list.add(CodeBean(it.optString("value"), it.optString("label")))
            }
            dialog.setList(list)
            // isShow is true only on the show() path, when the list was empty at the time of the
            // call.
            if (isShow) {
                dialog.show(object : SelectSingleDialog.SelectCallback {
                    override fun onSelect(index: Int, select: CodeBean) {
                        ok(index, select)
                    }
                })
            }
        }
    }

    /**
     * Linear search in which the first entry whose code matches wins. If nothing matches, ok is
     * never called. The dialog's highlighted index is left alone; setIndex is what changes it.
     */
    fun select(code: String) {
        list.forEachIndexed { index, codeBean ->
            if (codeBean.code == code) {
                ok(index, list[index])
                return
            }
        }
    }

    fun setIndex(index: Int) {
        dialog.setIndex(index)
    }

    fun show() {
        if (list.isNotEmpty()) {
            dialog.show(object : SelectSingleDialog.SelectCallback {
                override fun onSelect(index: Int, select: CodeBean) {
                    ok(index, select)
                }
            })
        } else {
            loadList(true)
        }
    }
}
