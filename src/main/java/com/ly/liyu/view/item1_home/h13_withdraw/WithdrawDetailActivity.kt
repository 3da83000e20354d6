/*
 * Shows a withdrawal's details read-only through a FormFragment. The form layout comes from the
 * asset withdraw_detail.json, and its values come from the launching intent. onCreate copies the
 * extras into fields and adds the fragment. loadWithdrawData then reads the asset and uses
 * replaceData and getNetBeanItem to write each matching field's fieldObjectValue. After a short
 * delay it hands the fieldList to the fragment. The extras must be read before replaceData runs,
 * because replaceData takes its values from these fields.
 */
package com.ly.liyu.view.item1_home.h13_withdraw

import android.os.Bundle
import android.util.Log
import android.view.View

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.getDoubleExtra
import com.fennetra.ext.app.getStringExtra
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.forEachReverse
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.withdraw_detail_activity.*

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class WithdrawDetailActivity : BaseActivity() {
    val TAG = "WithdrawDetailActivity"
    private lateinit var fragment: FormFragment
    private var status: String = ""
    private var chnlSeqNo: String = ""
    private var withdrawalTime: String = ""
    private var createTime: String = ""
    private var rmk: String = ""
    private var wcAplAmt: Double = 0.0
    private var feeAmt: Double = 0.0
    private var subAmt: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.withdraw_detail_activity)
        status = getStringExtra("status")
        chnlSeqNo = getStringExtra("chnlSeqNo")
        withdrawalTime = getStringExtra("withdrawalTime")
        createTime = getStringExtra("createTime")
        rmk = getStringExtra("rmk")
        wcAplAmt = getDoubleExtra("wcAplAmt")
        feeAmt = getDoubleExtra("feeAmt")
        subAmt = getDoubleExtra("subAmt")

        // init must run before loadWithdrawData, because loadWithdrawData uses the lateinit
        // fragment inside its delayed block.
        init()
        loadWithdrawData()
    }

    private fun init() {
        fragment = FormFragment()
        fragment.isInfo = true
        addFragment(R.id.fragmentContent, fragment)
    }

    private fun loadWithdrawData() {
        fragmentContent.visibility = View.VISIBLE
        llNoData.visibility = View.GONE
        val bean = replaceData("withdraw_detail.json")
        // fragment.init runs 300 ms later, not straight after the addFragment call in init().
        delay(300) {
            fragment.init(bean.getArray("fieldList"))
        }
    }

    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        val assetManager = assets
        val inputStream = assetManager.open(fileName)
        val reader = BufferedReader(InputStreamReader(inputStream))

        // If reading fails, the method falls back to a bean built from a minimal JSON with code
        // 200. Callers still get a NetBean, but it has no fieldList.
        return try {
            val jsonString = reader.readText()
            NetBean(jsonString)
        } catch (e: IOException) {
            e.printStackTrace()
            NetBean("{\"code\": 200,  \"msg\": \"success\"}")
        } finally {
            reader.close()
        }
    }

    /**
     * Maps a form field name, matched ignoring case, to a Json that holds its display value;
     * unknown names give an empty Json. Status codes are compared case-sensitively: "S" becomes
     * 提现成功, while any other code, such as "s", leaves the Json empty.
     */
    internal fun getNetBeanItem(formName: String): Json {
        val json = Json()
        if (formName.compareTo("status", true) == 0) {
            if (status.compareTo("P") == 0) {
                json.put("fieldObjectValue", "提现审批中")
            } else if (status.compareTo("S") == 0) {
                json.put("fieldObjectValue", "提现成功")
            } else if (status.compareTo("F") == 0) {
                json.put("fieldObjectValue", "提现失败")
            }
        } else if (formName.compareTo("chnlSeqNo", true) == 0) {
            json.put("fieldObjectValue", chnlSeqNo)
        } else if (formName.compareTo("withdrawalTime", true) == 0) {
            json.put("fieldObjectValue", withdrawalTime)
        } else if (formName.compareTo("rmk", true) == 0) {
            json.put("fieldObjectValue", rmk)
        } else if (formName.compareTo("wcAplAmt", true) == 0) {
            // Amounts are stored here as Doubles, but replaceData writes them back as strings
            // through optString.
            json.put("fieldObjectValue", wcAplAmt)
        } else if (formName.compareTo("feeAmt", true) == 0) {
            json.put("fieldObjectValue", feeAmt)
        } else if (formName.compareTo("subAmt", true) == 0) {
            json.put("fieldObjectValue", subAmt)
        } else if (formName.compareTo("createTime", true) == 0) {
            json.put("fieldObjectValue", createTime)
        }

        return json
    }

    private fun replaceData(jsonFileName: String): NetBean {
        var bean = readAssetsAndReplaceItem(jsonFileName)
        // Walks every group's fieldData and overwrites values in place on the parsed bean, so the
        // returned bean carries the filled values.
        bean.getArray("fieldList").forEachReverse { it ->
            Log.d(TAG, it.optString("title"))
            val array = it.getArray("fieldData")
            array.forEach {
                val formName = it.optString("formName")
                val jsonItem = getNetBeanItem(formName)
                // An empty Json means no field name matched, so that entry keeps the value from
                // the asset.
                if (jsonItem.length() > 0) {
                    it.put("fieldObjectValue", jsonItem.optString("fieldObjectValue"))
                    it.put("fieldObjectCode", jsonItem.optArray("fieldObjectCode"))
                }
            }
        }
        LogUtil.df(bean.data.toString(2))
        return bean
    }
}
