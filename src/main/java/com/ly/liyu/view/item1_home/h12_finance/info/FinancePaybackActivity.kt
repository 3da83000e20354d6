/*
 * Shows the repayment details for one business code. onCreate takes the code from the intent extra
 * "businessCode", adds a read-only FormFragment into fragmentContent, and then calls
 * queryRepaymentDetails. If the reply succeeds with data success "true", the template
 * finance_payback.json is read from assets. The template's fields are matched by formName against
 * the reply data and then handed to the fragment; otherwise the empty-state layout shows "暂无还款数据",
 * or the activity toasts and closes. init precedes the request because the callback depends on the
 * lateinit fragment.
 */
package com.ly.liyu.view.item1_home.h12_finance.info

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.forEachReverse
import com.fennetra.json.Json
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

//我的还款详情
class FinancePaybackActivity:BaseActivity() {

    val TAG="FinancePaybackActivity"
    private var businessCode = ""
    /**
     * Set only by init; any use before that throws, because it is lateinit.
     */
    private lateinit var fragment: FormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finance_payback_activity)
        businessCode = intent.getStringExtra("businessCode")

        init()
        loadPaybackInfo()
    }

    private fun init() {
        fragment = FormFragment()
        fragment.isInfo = true
        addFragment(R.id.fragmentContent, fragment)
    }

    private fun loadPaybackInfo(){
        // Adds the "DZ" prefix only when it is missing: "456" is sent as "DZ456", and "DZ456" goes
        // unchanged.
        var code = businessCode
        if(!code.startsWith("DZ"))
            code = "DZ$code"

        // The progress dialog is cancelled on both error and reply. Two checks must pass before
        // the form is filled: the bean's own success flag, and the data field "success" matching
        // "true" case-insensitively. A bean-level failure toasts msg and calls finish.
        httpPost("/system/financing/queryRepaymentDetails")
            .param("busiCode",code)
            .param("isApp", 1)
            .error { getProgress().cancel()
                toast( "网络连接失败，请检查网络")}
            .okBean {
                getProgress().cancel()
                if(it.success){
                    val success = it.data.optString("success")
                    if(success.equals("true",true)){//true 或 false

                        val fragContent = findViewById<FrameLayout>(R.id.fragmentContent)
                        fragContent.visibility = View.VISIBLE

                        val llNoData = findViewById<LinearLayout>(R.id.llNoData)
                        llNoData.visibility = View.GONE

                        val newBean = replaceData(it, "finance_payback.json")
                        // The fragment receives the template's fieldList after replaceData has
                        // written the reply values into it.
                        fragment.init(newBean.getArray("fieldList"))
                    }else{
                        val fragContent = findViewById<FrameLayout>(R.id.fragmentContent)
                        fragContent.visibility = View.GONE

                        val llNoData = findViewById<LinearLayout>(R.id.llNoData)
                        llNoData.visibility = View.VISIBLE

                        val tv = findViewById<TextView>(R.id.tvEmpty)
                        tv.text = "暂无还款数据"
                    }
                }else{
                    toast( it.msg)
                    finish()
                }
        }

    }


    //读取assets目录下的json文本内容
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        // The finally block closes the BufferedReader, which also closes the InputStreamReader and
        // asset stream beneath it.
        val inputStream = assets.open(fileName)
        val inputStreamReader = InputStreamReader(inputStream)
        val reader = BufferedReader(inputStreamReader)
        try {
            val jsonBeanJson = reader.readText()
            return NetBean(jsonBeanJson )
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader.close()
        }
        // Used only after readText throws IOException; this bean carries just code and msg and has
        // no fieldList.
        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")
    }


    // 获取netBean中的formName，并返回Json对象
    fun getNetBeanItem(formName: String, netBean: NetBean): Json{
        // An empty result tells replaceData to leave the template field unchanged. repaySts maps
        // RP, RS and RF to labels, and any other repaySts code, e.g. "RX", returns empty. Every
        // other non-empty key is copied verbatim.
        val json = Json()

        val tempStr = netBean.data.optString(formName)
        if(tempStr.isNotEmpty()){

            when{
                formName.equals("repaySts", true)->{// 状态
                    when(tempStr){
                        "RP"->json.put("fieldObjectValue","还款处理中")
                        "RS"->json.put("fieldObjectValue","还款成功")
                        "RF"->json.put("fieldObjectValue","还款失败")
                    }
                }

                else->json.put("fieldObjectValue",tempStr)

            }
        }
        return json
    }



    // 用netBean中的数据替换assets模板中对应字段的值
    private fun replaceData(netBean: NetBean, jsonFileName:String): NetBean{
        val jsonBean = readAssetsAndReplaceItem(jsonFileName)// 读取assets下的json文件

        // Sections are visited in reverse, and each fieldData entry is updated in place, so the
        // template object is itself returned. Each entry's formName is looked up in the reply's
        // data.
        jsonBean.getArray("fieldList").forEachReverse {
            Log.d(TAG,  it.optString("title"))
            val fieldDataArray = it.getArray("fieldData")

            fieldDataArray.forEach { secondJson->
                val formName = secondJson.optString("formName")//标识字段
                val itemJson = getNetBeanItem(formName, netBean)
                // Only fields with a value found in the reply are overwritten.
                if(itemJson.length() > 0){
                    secondJson.put("fieldObjectValue",itemJson.optString("fieldObjectValue"))
                    secondJson.put("fieldObjectCode",itemJson.optArray("fieldObjectCode"))
                }

            }
        }

        // Writes the filled template to the log with two-space indentation.
        LogUtil.df(jsonBean.data.toString(2))
        return jsonBean
    }

}
