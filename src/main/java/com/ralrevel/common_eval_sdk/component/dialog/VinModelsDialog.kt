/*
 * Shows a dialog listing vehicle models parsed from a JSON array. Tapping a row passes that model
 * to onItem and closes the dialog, and a button opens SDKWebActivity with a URL built from all the
 * listed model ids. The constructor parses the array, builds the URL, wires the adapter and then
 * calls show(). show() does nothing while the dialog is already showing or when the list is empty,
 * so an empty array never displays a dialog.
 */
package com.ralrevel.common_eval_sdk.component.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKWebActivity
import com.ralrevel.common_eval_sdk.model.VinModelBean
import com.ralrevel.common_eval_sdk.util.forEach

import org.json.JSONArray

class VinModelsDialog(private val context: Context, private val js: JSONArray, private val onItem: (VinModelBean) -> Unit) {
    private val dialog = AlertDialog.Builder(context).create()
    private var url = ""
    private val list = arrayListOf<VinModelBean>()
    private val adapter: CodeSelectAdapter

    init {
        js.forEach {
            VinModelBean(it).also(list::add)
        }
        url = "https://h5.valuation.example/h5pages/H5pages/c_contrast?"
        // For models with ids 12 and 34, this appends "model_id=12,34&hideAskPriceBtn=true".
        url += "model_id=${list.joinToString(",") { it.model_id.toString() }}&hideAskPriceBtn=true"
        adapter = CodeSelectAdapter(context,list)
        adapter.setOnItemClickListener { parent, view, position, id ->
            onItem.invoke(list[position])
            dialog.cancel()
        }
        // Back and outside taps are both disabled, so only an item tap or cancel() closes the
        // dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        show()
    }

    fun show() {
        if (!dialog.isShowing && list.isNotEmpty()) {
            dialog.show()
            // The content is set on the window after show(), replacing AlertDialog's own layout,
            // so the views below are found through the decor view.
            dialog.window!!.apply {
                setContentView(R.layout.common_eval_sdk_dialog_vin_models)
                setBackgroundDrawableResource(R.color.common_eval_sdk_transparent)
                // Clearing this flag lets the soft keyboard appear for inputs in the custom
                // layout.
                clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                // -1 is MATCH_PARENT for the width and -2 is WRAP_CONTENT for the height.
                setLayout(-1, -2)
                (decorView as ViewGroup).run {
                    findViewById<TextView>(R.id.textCount).text = "已匹配${list.size}款车型"
                    findViewById<TextView>(R.id.button_different).setOnClickListener {
                        this@VinModelsDialog.context.startActivity(Intent(this@VinModelsDialog.context, SDKWebActivity::class.java)
                                .putExtra("name", "差异配置")
                                .putExtra("url", url))
                    }
                    val listView = findViewById<ListView>(R.id.listView)
                    listView.adapter = adapter
                }
            }
        }
    }

    fun cancel() {
        dialog.cancel()
    }
}
