/*
 * Shows a two-level province and city picker dialog. Provinces come from the JSON array given to
 * the constructor, and cities are fetched from the server when the picker calls loadList2 for a
 * province. The first init block builds the picker and its callbacks. The second init block fills
 * the province column, so it must stay after the first, because pickerView is lateinit. On
 * confirm, ok receives the indices and beans, but only if the codes of the two levels match.
 */
package com.ly.liyu.view.pub

import android.content.Context
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.CustomListener
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.picker.OptionsPickerNetView
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.fennetra.json.JsonArray
import java.util.Arrays

/**
 * 选择省市
 */
class PickerFormCityDialog(context: Context, js: JsonArray, ok: (o: Int, o2: Int, cb: CodeBean, cb2: CodeBean) -> Unit) {
    private val list= ArrayList<CodeBean>()
    /**
     * A single blank CodeBean, passed as the starting second column before any cities are loaded.
     */
    private val empty= arrayOf(CodeBean())
    private lateinit var pickerView: OptionsPickerNetView

    init {
        pickerView= object : OptionsPickerNetView(OptionsPickerNetView.Builder(context).setLayoutRes(R.layout.picker_layout, CustomListener{
            // The listener reads pickerView, which is only assigned once the object expression
            // returns. This works because a click can only happen after construction.
            it.findViewById<View>(R.id.text_ok).setOnClickListener { pickerView.returnData() }
            it.findViewById<View>(R.id.text_cancel).setOnClickListener { pickerView.dismiss() }
            (it.findViewById<View>(R.id.text_title) as TextView).text="选择省市"
        }).setContentTextSize(16).setTextColorCenter(0xff5084FE.toInt()).setTextColorOut(0xffBBBBBB.toInt())){
            override fun onSelect(options1: Int, options2: Int, options3: Int, item1: CodeBean, item2: CodeBean, item3: CodeBean?) {
                // For example, province "11" and city "1101" match. A city code shorter than two
                // characters makes substring throw, and the catch logs it and leaves the dialog
                // open without calling ok.
                try {
                    // a city code starts with its province code
                    if (item1.code==item2.code.substring(0,2))  {
                        ok.invoke(options1,options2,item1,item2)
                        pickerView.dismiss()
                    }
                }catch (e:Exception){
                    LogUtil.d(e)
                }
            }

            override fun loadList2(options1: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {
                // Each element's "value" and "label" strings become a CodeBean. If the request
                // does not succeed, onData is never called.
                httpPost("/system/area/getCities?provinceId=${parent.code}").okBean(NetCallBack { bean ->
                    if (bean.success) {
                        val list = ArrayList<CodeBean>()
                        val js = bean.array
                        for (i in 0 until js.length()) {
                            val j = js.optJson(i)
                            list += CodeBean(j.optString("value"), j.optString("label"))
                        }
                        onLoadOkListener.onData(list)
                    }
                })
            }

            // Nothing is loaded for a third level, and setPicker receives null for that column.
            override fun loadList3(options1: Int, options2: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {
            }
        }
    }

    init {
        // With an empty array, setPicker is never called and the picker has no data.
        if (js.length()>0){
            for (i in 0 until js.length()) {
                val j = js.optJson(i)
                list += CodeBean(j.optString("value"), j.optString("label"))
            }
            pickerView.setPicker(list, Arrays.asList(*empty),null)
        }
    }

    fun show() {
        pickerView.show()
    }
}
