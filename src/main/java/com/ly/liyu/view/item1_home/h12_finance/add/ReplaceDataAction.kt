/*
 * Fills a form template in place: for each entry in its fieldData array, the matching netBean item
 * is found by formName and its fieldObjectValue and fieldObjectCode are copied onto the entry.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.util.Log
import com.ly.baselibrary.entity.NetBean
import com.fennetra.ext.java.forEach
import com.fennetra.json.Json

/**
 * 将netbean数据放进去
 */
class ReplaceDataAction(private var activity: FinanceAddActivity, private var netBean: NetBean) : (Json) -> Unit {
    override fun invoke(json: Json) {
        Log.d(activity.TAG, json.optString("title"))
        val jsonArray = json.getArray("fieldData")
        jsonArray.forEach {
            val formName = it.optString("formName")
            val item = activity.getNetBeanItem(formName, netBean)
            // An empty item leaves the entry with its template values.
            if (item.length() > 0) {
                it.put("fieldObjectValue", item.optString("fieldObjectValue"))
                it.put("fieldObjectCode", item.optArray("fieldObjectCode"))
            }
        }

    }

}
