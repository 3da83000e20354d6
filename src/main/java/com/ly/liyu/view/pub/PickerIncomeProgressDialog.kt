/*
 * Shows a single-level picker whose entries come from a POST to /system/dict/getAllNodeGeneral and
 * hands the chosen entry back to the caller. The constructor builds the picker with a custom
 * layout, then starts a load with isShow false so the list is often ready before show is called.
 * list doubles as the "loaded" flag. show displays the picker when list is set, and otherwise
 * loads again with isShow true so the picker opens once the data arrives.
 */
package com.ly.liyu.view.pub

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.picker.OptionsPickerNetView
import com.ly.liyu.R
import com.fennetra.ext.java.forEach

/**
 * 收入进度选择 单级
 */
class PickerIncomeProgressDialog(context: Context, ok: (Int, CodeBean) -> Unit) {
    private lateinit var pickerView: OptionsPickerNetView
    /**
     * Stays null until a successful response, and show uses that null to decide whether to request
     * the data again.
     */
    var list: ArrayList<CodeBean>? = null

    init {
        pickerView = object : OptionsPickerNetView(
            Builder(context)
                .setLayoutRes(
                    R.layout.picker_layout,
                    object : CustomListener {
                        override fun customLayout(v: View?) {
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
                            (v.findViewById<View>(R.id.text_title) as TextView).setText("选择当前进度")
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
                // Forwards only the first-level index and item, since the second and third levels
                // are given to setPicker as null.
                ok.invoke(options1, item1)
            }

            // 只有一级，无需加载下级数据
            override fun loadList2(i1: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {

            }

            override fun loadList3(i1: Int, i2: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {

            }
        }
        // Preloads without showing. If show is called before this response arrives, list is still
        // null and a second request is sent.
        loadList(false)
    }

    /**
     * isShow decides whether a successful load also opens the picker. A response with success
     * false leaves list and the picker unchanged, and nothing is shown.
     */
    private fun loadList(isShow: Boolean) {
        httpPost("/system/dict/getAllNodeGeneral")
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // A new list is built on each success, so a repeated load replaces the
                        // earlier entries instead of adding to them. Each element's nodeBelong and
                        // nodeName fill the CodeBean in the positions the form picker uses for
                        // value and label.
                        list = ArrayList()
                        bean.array.forEach {
                            list?.add(CodeBean(it.optString("nodeBelong"), it.optString("nodeName")))
                        }
                        pickerView.setPicker(list, null, null)
                        if (isShow) {
                            pickerView.show()
                        }
                    }
                }
            })
    }

    fun show() {
        // For example, if the preload failed, list is null here, so show sends a fresh request and
        // the picker appears only after that request succeeds.
        if (list != null) {
            pickerView.show()
        } else {
            loadList(true)
        }
    }
}
