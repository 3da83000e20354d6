/*
 * Shows the financing details for one business code. onCreate reads the code from the launching
 * intent, attaches a read-only FormFragment into fragmentContent, and then posts the code to the
 * financing endpoint. If the reply succeeds and its data carries success "true", the asset
 * template finance_funds.json is loaded and filled: each field whose formName matches a key in the
 * reply data gets its display value overwritten. The filled fieldList then feeds the fragment;
 * otherwise an empty-state view or a toast is shown. init has to run before the request so that
 * the lateinit fragment exists when the callback calls fragment.init.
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

//我的融资详情
class FinanceFundsActivity:BaseActivity() {

    val TAG="FinanceFundsActivity"
    private var businessCode = ""
    /**
     * Assigned in init; reading it before init runs throws, because it is lateinit.
     */
    private lateinit var fragment: FormFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finance_funds_activity)
        businessCode = intent.getStringExtra("businessCode")

        init()
        loadFundsInfo()
    }

    private fun init() {
        fragment = FormFragment()
        fragment.isInfo = true
        addFragment(R.id.fragmentContent, fragment)
    }

    private fun loadFundsInfo(){
        // The code is sent with a "DZ" prefix, and a code that already has it is left alone, so
        // "123" becomes "DZ123" while "DZ123" stays "DZ123".
        var code = businessCode
        if(!code.startsWith("DZ"))
            code = "DZ$code"

        // Both callbacks first cancel the dialog from getProgress. The form is shown only when the
        // bean itself reports success and its data field "success" equals "true" ignoring case. A
        // failed bean toasts its msg and closes the activity.
        httpPost("/system/financing/getSXFFinancing?needUser=true")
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
                        // 融资信息，模板为assets的finance_funds.json
                        val newBean = replaceData(it, "finance_funds.json")
                        // The fragment is given the filled sections under fieldList, not the raw
                        // reply.
                        fragment.init(newBean.getArray("fieldList"))

                    }else{
                        val fragContent = findViewById<FrameLayout>(R.id.fragmentContent)
                        fragContent.visibility = View.GONE

                        val llNoData = findViewById<LinearLayout>(R.id.llNoData)
                        llNoData.visibility = View.VISIBLE

                        val tv = findViewById<TextView>(R.id.tvEmpty)
                        tv.text = "暂无融资数据"
                    }
                }else{
                    toast( it.msg)
                    finish()
                }
        }

    }


    //读取assets目录下的json文本内容
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        // Closing the BufferedReader in finally also closes the wrapped InputStreamReader and the
        // asset stream, whether readText returns or throws.
        val inputStream = assets.open(fileName)
        val inputStreamReader = InputStreamReader(inputStream)
        val reader = BufferedReader(inputStreamReader)
        try {
            val jsonBeanJson = reader.readText()
            return NetBean(jsonBeanJson)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            reader.close()
        }
        // Reached only when readText throws IOException; the fallback is built from fixed JSON
        // that holds just code and msg, with no fieldList.
        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")
    }


    // 获取netBean中的formName，并返回Json对象
    fun getNetBeanItem(formName: String, netBean: NetBean): Json{
        // Stays empty unless a display value is found, and replaceData relies on that emptiness to
        // keep the template's text. Status codes AP, AS and AF and repayMod "1" become fixed
        // labels, while any other status or repayMod code, e.g. status "XX", leaves the result
        // empty. Every other non-empty key is copied as is.
        val json = Json()
        val tempStr = netBean.data.optString(formName)
        if(tempStr.isNotEmpty()){
            when{
                formName.equals("status", true)->{// 状态
                    when(tempStr){
                        "AP"->json.put("fieldObjectValue","申请中")
                        "AS"->json.put("fieldObjectValue","申请成功")
                        "AF"->json.put("fieldObjectValue","申请失败")
                    }
                }
                formName.equals("repayMod", true)->{// 还款方式
                    when(tempStr){
                        "1"->json.put("fieldObjectValue","到期还本付息")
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

        // Sections are walked last to first and their fieldData entries are edited in place, so
        // the returned bean is the template object itself with values filled in; each entry looks
        // up its formName in the reply's data.
        jsonBean.getArray("fieldList").forEachReverse {
            Log.d(TAG,  it.optString("title"))
            val fieldDataArray = it.getArray("fieldData")

            fieldDataArray.forEach { secondJson->
                val formName = secondJson.optString("formName")//标识字段
                val itemJson = getNetBeanItem(formName, netBean)
                // Fields with no usable value in the reply keep the template's own
                // fieldObjectValue.
                if(itemJson.length() > 0){
                    secondJson.put("fieldObjectValue",itemJson.optString("fieldObjectValue"))
                    secondJson.put("fieldObjectCode",itemJson.optArray("fieldObjectCode"))
                }

            }
        }

        // Logs the filled template indented by two spaces.
        LogUtil.df(jsonBean.data.toString(2))
        return jsonBean
    }

}
