/*
 * Builds a single-level option picker from a JSON array of entries and hands the user's choice
 * back to the caller. The constructor creates the picker with a custom layout and wires its OK and
 * cancel buttons. It then turns each array element into a CodeBean from its "value" and "label"
 * fields and gives that list to the picker as the only level. A confirmed pick reaches the caller
 * through onSelect, which passes the index and item to ok. show only displays the picker that init
 * has already filled.
 */
package com.ly.liyu.view.pub

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.ui.picker.OptionsPickerNetView
import com.ly.liyu.R
import com.fennetra.json.JsonArray

/**
 * 表单预置数据选择 一级
 */
class PickerFormOneDialog(context: Context, private val js: JsonArray, ok: (Int, CodeBean) -> Unit) {
    /**
     * Filled once in init in the same order as js, so the index passed to ok is also the element's
     * position in the array.
     */
    private var list = ArrayList<CodeBean>()
    private lateinit var pickerView: OptionsPickerNetView

    init {
        pickerView = object : OptionsPickerNetView(
            Builder(context)
                .setLayoutRes(
                    R.layout.picker_layout,
                    object : CustomListener {
                        override fun customLayout(v: View?) {
                            // The listeners use the lateinit pickerView, but they run only on a
                            // later click, after the surrounding expression has assigned it.
                            v!!.findViewById<View>(R.id.text_ok)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        pickerView.returnData()
                                        pickerView.dismiss()
                                    }
                                })
                            v.findViewById<View>(R.id.text_cancel)
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        pickerView.dismiss()
                                    }
                                })
                            (v.findViewById<View>(R.id.text_title) as TextView).setText("选择")
                        }
                    })
                .setContentTextSize(16)
                .setTextColorCenter(-0xaf7b02)
                .setTextColorOut(-0x444445)
        ) {
            override fun onSelect(
                options1: Int,
                options2: Int,
                options3: Int,
                item1: CodeBean,
                item2: CodeBean?,
                item3: CodeBean?
            ) {
                // Only the first level matters here, because setPicker receives null for the
                // second and third levels.
                ok.invoke(options1, item1)
            }

            // 只有一级，无需加载下级数据
            override fun loadList2(i1: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {

            }

            override fun loadList3(i1: Int, i2: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {

            }
        }

        // An empty array gives an empty list, so the picker opens with no entries.
        val length = js.length()
        for (i in 0 until length) {
            val json = js.optJson(i)
            list.add(CodeBean(json.optString("value"), json.optString("label")))
        }
        pickerView.setPicker(list, null, null)
    }

    fun show() {
        pickerView.show()
    }
}
