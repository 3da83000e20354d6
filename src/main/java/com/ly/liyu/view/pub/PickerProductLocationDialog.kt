/*
 * Drives a three-column province, city and district picker whose options come from server requests
 * keyed by a product id. Provinces are fetched once at construction, before any product id is set,
 * and fetched again on each show() call with the given id. The picker is shown only after a
 * successful province reply with at least one entry. City and district columns are filled lazily
 * through loadList2 and loadList3 as the user moves up a level. A pick is passed to ok only when
 * its codes nest by prefix, and the picker then closes.
 */
package com.ly.liyu.view.pub

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.picker.OptionsPickerNetView
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.fennetra.ext.java.forEach
import com.fennetra.json.JsonArray

class PickerProductLocationDialog(context: Context, ok: (Int, Int, Int, CodeBean, CodeBean, CodeBean) -> Unit) {
    /**
     * One blank CodeBean that fills the city and district columns until their real lists arrive.
     */
    private val empty = arrayOf(CodeBean())
    /**
     * Sent with every request, so the province, city and district lists all belong to the product
     * passed to show().
     */
    private var productId = ""
    private lateinit var pickerView: OptionsPickerNetView

    init {
        pickerView = object : OptionsPickerNetView(
            OptionsPickerNetView.Builder(context)
                .setLayoutRes(R.layout.picker_layout, CustomListener { view ->
                    view.findViewById<View>(R.id.text_ok).setOnClickListener { pickerView.returnData() }
                    view.findViewById<View>(R.id.text_cancel).setOnClickListener { pickerView.dismiss() }
                    (view.findViewById<View>(R.id.text_title) as TextView).text = "选择省市区"
                })
                .setContentTextSize(16)
                .setTextColorCenter(0xff5084fe.toInt())
                .setTextColorOut(0xffbbbbbb.toInt())
        ) {
            override fun onSelect(options1: Int, options2: Int, options3: Int, item1: CodeBean, item2: CodeBean, item3: CodeBean) {
                // A city code shorter than 2 characters or a district code shorter than 4 makes
                // substring throw; the error is logged and the picker stays open. Example:
                // province "44", city "4401" and district "440106" pass the check.
                try {
                    // Only accept a city code that starts with the province code and a region code that starts with the city code
                    if (item1.code == item2.code.substring(0, 2) && item2.code == item3.code.substring(0, 4)) {
                        ok(options1, options2, options3, item1, item2, item3)
                        pickerView.dismiss()
                    }
                } catch (e: Exception) {
                    LogUtil.d(e)
                }
            }

            // Called with the chosen province as parent; on a failed reply onData is never called,
            // so the city column keeps its previous data.
            override fun loadList2(i1: Int, parent: CodeBean, onLoadOkListener: OptionsPickerNetView.OnLoadOkListener) {
                httpPost("/system/finance/product/getProductBusinessCity")
                    .param("productId", productId)
                    .param("provinceId", parent.code)
                    .okBean {
                        if (it.success) {
                            val list = arrayListOf<CodeBean>()
                            it.array.forEach {
                                list.add(CodeBean(it.optString("value"), it.optString("label")))
                            }
                            onLoadOkListener.onData(list)
                        }
                    }
            }

            // Same flow as loadList2, one level down, keyed by the chosen city's code.
            override fun loadList3(i1: Int, i2: Int, parent: CodeBean, onLoadOkListener: OptionsPickerNetView.OnLoadOkListener) {
                httpPost("/system/finance/product/getProductBusinessRegion")
                    .param("productId", productId)
                    .param("cityId", parent.code)
                    .okBean {
                        if (it.success) {
                            val list = arrayListOf<CodeBean>()
                            it.array.forEach {
                                list.add(CodeBean(it.optString("value"), it.optString("label")))
                            }
                            onLoadOkListener.onData(list)
                        }
                    }
            }
        }
        loadFirstList(false)
    }

    private fun initFirst(js: JsonArray) {
        val list = arrayListOf<CodeBean>()
        // An empty reply leaves the picker's existing lists untouched rather than clearing them.
        if (js.length() > 0) {
            js.forEach {
                list.add(CodeBean(it.optString("value"), it.optString("label")))
            }
            pickerView.setPicker(list, listOf(*empty), listOf(*empty))
        }
    }

    private fun loadFirstList(isShow: Boolean) {
        httpPost("/system/finance/product/getProductBusinessProvince")
            .param("productId", productId)
            .okBean {
                if (it.success) {
                    initFirst(it.array)
                    // On construction isShow is false, so the list is only preloaded; an empty
                    // reply never opens the picker.
                    if (isShow && it.array.length() > 0) pickerView.show()
                }
            }
    }

    fun show(productId: String) {
        // Must be set before loadFirstList, because that request reads productId.
        this.productId = productId
        loadFirstList(true)
    }
}
