/*
 * Offers a one-level picker of institutions loaded from the server and reports the chosen index
 * and entry to ok. Construction builds the picker with a custom layout and starts a silent load.
 * The layout's OK button makes the picker return its data, which arrives in onSelect. show opens
 * the picker at once if list is loaded, or loads with isShow set so it opens when the data
 * arrives.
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

class PickerCompanyDialog(context: Context, ok: (Int, CodeBean) -> Unit) {
    /**
     * Null until a successful response; show() uses this to decide whether to load first.
     */
    private var list: ArrayList<CodeBean>? = null
    /**
     * lateinit because the layout's click lambdas refer to pickerView while it is still being
     * assigned; they only run after assignment.
     */
    private lateinit var pickerView: OptionsPickerNetView

    init {
        pickerView = object : OptionsPickerNetView(OptionsPickerNetView.Builder(context)
            .setLayoutRes(R.layout.picker_layout, CustomListener { view ->
                view.findViewById<View>(R.id.text_ok).setOnClickListener {
                    pickerView.returnData()
                    pickerView.dismiss()
                }
                view.findViewById<View>(R.id.text_cancel).setOnClickListener { pickerView.dismiss() }

                view.findViewById<TextView>(R.id.text_title).text = "选择机构"
            }).setContentTextSize(16).setTextColorCenter(0xff5084fe.toInt()).setTextColorOut(0xffbbbbbb.toInt())) {
            override fun onSelect(options1: Int, options2: Int, options3: Int, item1: CodeBean, item2: CodeBean?, item3: CodeBean?) {
                // Only the first level is used; options1 counts the extra leading entry, so index
                // 0 is the null-id item.
                ok.invoke(options1, item1)
            }

            // Both deeper-level loaders are left empty because setPicker receives null for levels
            // two and three.
            override fun loadList2(options: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {}

            override fun loadList3(options1: Int, options2: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {}
        }
        // isShow is false here, so the preload never opens the picker without a show() call.
        loadList(false)
    }

    private fun loadList(isShow: Boolean) {
        "/system/orderCount/getInstitutionSelect".httpPost()
            .okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    if (netBean.success) {
                        list = ArrayList()
                        val array = netBean.array
                        // An entry with a null id is always placed first; with 3 institutions from
                        // the server the list holds 4 items.
                        list!!.add(CodeBean(null, "全部"))
                        for (i in 0 until array.length()) {
                            val data = array.optJson(i)
                            list!!.add(CodeBean(data.optString("id"), data.optString("label")))
                        }

                        pickerView.setPicker(list, null, null)
                        // A failed response leaves list null, so the next show() requests the list
                        // again.
                        if (isShow) {
                            pickerView.show()
                        }
                    }
                }
            })
    }

    fun show() {
        if (list == null) {
            loadList(true)
        } else {
            pickerView.show()
        }
    }
}
