/*
 * Checks a VIN against the server and, when the server offers corrected candidates, shows them in
 * a full-screen popup so the user can pick one into the edit text. checkVin sends the request and
 * routes the reply by its code, and getPop builds or reuses the single shared popupWindow.
 * ItemAdapter renders each candidate, and formatVinText turns a VIN into HTML with the flagged
 * characters colored. The popupWindow field is cleared on dismiss, so the next call builds a fresh
 * window.
 */
package com.ralrevel.common_eval_sdk.help

import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privetor.retrofit.HttpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJCore
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.toast
import com.google.gson.reflect.TypeToken

object CheckVinHelp {

    private var popupWindow: PopupWindow? = null

    /**
     * success runs only when the reply code is 1; code -2 opens the candidate popup, and any other
     * code, including a missing one, shows the reply's msg as a toast.
     */
    fun checkVin(vin: String?, editText: EditText?, success: () -> Unit = {}) {
        KDJCore().params
        val url = "${Constants.OPEN}/api/car/check_vin"

        HttpUtil.Builder(url)
            .target(KDJHttpTarget)
            .params("vin", vin)
            .params("fix", "1")
            .success {
                var code = JsonUtil.getInt(it, "code")
                if (code != null && code == 1) {
                    success()
                } else if (code != null && code == -2) {
                    // The data.record field is read as a string and parsed again as a JSON array
                    // of Record; if it does not cast to a list, nothing is shown.
                    val recordJsonO = JsonUtil.fromJson(
                        JsonUtil.getString(JsonUtil.getString(it, "data"), "record"),
                        object : TypeToken<ArrayList<Record>>() {})
                    val recordJson = recordJsonO as? ArrayList<Record>
                    if (recordJson != null) {
                        getPop(recordJson, vin, editText)
                    }
                } else {
                    // Without an edit text there is no context, so the error message is dropped
                    // silently.
                    editText?.context?.apply {
                        toast(JsonUtil.getString(it, "msg"))
                    }
                }
            }.get()
    }


    private fun getPop(it: ArrayList<Record>, vin: String?, editText: EditText?) {
        val context = editText?.context ?: return
        // The window and its layout manager are built when none is open; a call while it is open
        // reuses them and only replaces the adapter and header.
        if (null == popupWindow) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.pop_vin_fuzzy_match, null)
            contentView.isFocusable = true // 设置内容视图可获得焦点
            contentView.isFocusableInTouchMode = true // 设置内容视图在触摸模式下可获得焦点
            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

            popupWindow?.isOutsideTouchable = false // 不接收PopupWindow外部的触摸事件
            // Clearing the field on dismiss is what lets the next getPop call rebuild the window
            // from scratch.
            popupWindow?.setOnDismissListener { popupWindow = null }

            popupWindow?.setBackgroundDrawable(BitmapDrawable())
            val cancel: TextView = contentView.findViewById(R.id.cancel)
            cancel.setOnClickListener { popupWindow?.dismiss() }
            val manager = LinearLayoutManager(context);
            contentView.findViewById<RecyclerView?>(R.id.recycler)?.layoutManager = manager
        }

        // At most five candidates are listed; a list of 7 shows its first 5.
        val data = if (it.size < 5) it else it.take(5)
        val adapter = ItemAdapter(data)
        adapter.setClickRecordItem(object : ItemAdapter.ClickRecordItem {
            override fun onClick(vin: String) {
                editText?.setText(vin)
                popupWindow?.dismiss()
            }
        })

        popupWindow?.contentView?.findViewById<RecyclerView?>(R.id.recycler)?.adapter = adapter
        val header = LayoutInflater.from(context).inflate(R.layout.layout_vin_fuzzy_match_list_head, null)
        adapter.addHeaderView(header)
        val dOld = header.findViewById<TextView>(R.id.old_vin)
        adapter.setNewData(data)

        // Positions are gathered from every record, including those cut off above, so the header
        // marks all of them on the entered VIN.
        val postions = arrayListOf<Int>()
        it.forEach {
            postions.addAll(it.position)
        }
        dOld.text = Html.fromHtml(formatVinText(vin, postions, "#ff0000"))
        popupWindow?.showAtLocation(editText.rootView, Gravity.NO_GRAVITY, 0, 0)
    }


    /**
     * Each row shows a candidate's fixed_vin with its own positions colored, and a tap passes that
     * VIN to the registered listener.
     */
    private class ItemAdapter(data: List<Record>) : BaseQuickAdapter<Record, BaseViewHolder>(R.layout.item_vin_fuzzy_mach_list, data) {

        private var clickRecordItem: ClickRecordItem? = null

        fun setClickRecordItem(clickRecordItem: ClickRecordItem) {
            this.clickRecordItem = clickRecordItem
        }

        override fun convert(holder: BaseViewHolder?, item: Record?) {
            holder?.setText(R.id.text, Html.fromHtml(formatVinText(item?.fixed_vin, item?.position, "#ff0000")))
            holder?.itemView?.setOnClickListener {
                // A missing fixed_vin is passed on as an empty string, which then clears the edit
                // text.
                clickRecordItem?.onClick(item?.fixed_vin ?: "")
            }
        }

        interface ClickRecordItem {
            fun onClick(vin: String)
        }
    }

    // 将position中的位置（从1开始）用color着色，前16位每4位前加空格
    private fun formatVinText(item: String?, position: List<Int>?, color: String): String {
        var origin = ""
        var index = 0
        item?.toCharArray()?.forEach {
            var str = it + ""
            index++
            if (position?.contains(index) == true) {
                str = "<font color='$color'>$str</font>"
            }
            // For "ABCDEFGH" with position [2] the result is " A<font color='#ff0000'>B</font>CD
            // EFGH"; positions past the string length are ignored, and a null VIN gives "".
            origin += if (index <= 16 && (index - 1) % 4 == 0) " $str" else str
        }
        return origin
    }


    /**
     * Field names match the JSON keys that Gson fills in; position holds 1-based character indexes
     * into fixed_vin.
     */
    private data class Record(var position: List<Int>, var fixed_vin: String)

}
