/*
 * Shows a three-level province, city and district picker dialog. Provinces come from the
 * constructor's JSON array. Cities and districts are requested from the server when the picker
 * calls loadList2 and loadList3 with the parent item chosen above. Both lower columns start as a
 * single blank placeholder until those loads deliver data. The first init block creates pickerView
 * and must run before the second, which uses it to set the province list. onSelect accepts a
 * choice only when each code begins with its parent's code, then passes the three indices and
 * beans to ok and closes the dialog.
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
 * 选择省市区
 */
class PickerFormLocationDialog(context: Context,private val js: JsonArray, ok: (o: Int, o2: Int, o3: Int, cb: CodeBean, cb2: CodeBean, cb3: CodeBean) -> Unit) {
    private val list= ArrayList<CodeBean>()
    private val empty= arrayOf(CodeBean())
    private lateinit var pickerView: OptionsPickerNetView

    init {
        // The click listeners refer to pickerView before it is assigned. They only run after the
        // user taps, by which point construction has finished.
        pickerView= object : OptionsPickerNetView(OptionsPickerNetView.Builder(context).setLayoutRes(R.layout.picker_layout, CustomListener{
            it.findViewById<View>(R.id.text_ok).setOnClickListener { pickerView.returnData() }
            it.findViewById<View>(R.id.text_cancel).setOnClickListener { pickerView.dismiss() }
            (it.findViewById<View>(R.id.text_title) as TextView).text="选择省市区"
        }).setContentTextSize(16).setTextColorCenter(0xff5084FE.toInt()).setTextColorOut(0xffBBBBBB.toInt())){
            override fun onSelect(options1: Int, options2: Int, options3: Int, item1: CodeBean, item2: CodeBean, item3: CodeBean) {
                // For example, "11", "1101" and "110101" pass both prefix checks. A city or
                // district list left over from another parent fails a check, so nothing happens. A
                // code that is too short throws from substring, and the exception is only logged.
                try {
                    // each level's code starts with the code of the level above
                    if (item1.code==item2.code.substring(0,2))  {
                        if (item2.code==item3.code.substring(0,4)){
                            ok.invoke(options1,options2,options3,item1,item2,item3)
                            pickerView.dismiss()
                        }
                    }
                }catch (e:Exception){
                    LogUtil.d(e)
                }
            }

            override fun loadList2(options1: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {
                httpPost("/system/area/getCities?provinceId=${parent.code}").okBean(NetCallBack { bean ->
                    if (bean.success) {
                        val list = ArrayList<CodeBean>()
                        // This local js shadows the constructor's js property inside the callback.
                        val js = bean.array
                        for (i in 0 until js.length()) {
                            val j = js.optJson(i)
                            list += CodeBean(j.optString("value"), j.optString("label"))
                        }
                        onLoadOkListener.onData(list)
                    }
                })
            }

            override fun loadList3(options1: Int, options2: Int, parent: CodeBean, onLoadOkListener: OnLoadOkListener) {
                // Districts are requested by the selected city's code, and the response is mapped
                // the same way as in loadList2.
                httpPost("/system/area/getRegions?cityId=${parent.code}").okBean(NetCallBack { bean ->
                    if (bean.success) {
                        val list = ArrayList<CodeBean>()
                        val js = bean.array
                        for (i in 0 until js.length()) {
                            val j = js.optJson(i)
                            list += CodeBean(j.optString("value"), j.optString("label"))
                        }

                        // onData runs only on a successful response, so a failed request delivers
                        // nothing for this column.
                        onLoadOkListener.onData(list)
                    }
                })
            }
        }
    }

    init {
        // Here this.js is the constructor property, and the loop turns each "value" and "label"
        // pair into a province bean.
        if (this.js.length()>0){
            for (i in 0 until this.js.length()) {
                val j = this.js.optJson(i)
                list += CodeBean(j.optString("value"), j.optString("label"))
            }
            pickerView.setPicker(list, Arrays.asList(*empty), Arrays.asList(*empty))
        }
    }

    fun show() {
        pickerView.show()
    }
}
