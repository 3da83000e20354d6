/*
 * Fills a form template in place from netBean, with handling that differs by field. Each fieldData
 * entry is looked up by formName through queryScxDataItem, which gives back a plain string. The
 * coded fields orderType, actTyp, carComposion and lonTerm get a display label, and the raw code
 * goes into fieldObjectCode as a one-element array. receiveDt is reformatted as a date, and
 * salemanNm gets a fixed code. Other fields just take the string. When isSxfRollback is "1", the
 * seven amount and term fields listed below are also marked not editable before their values are
 * filled.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.util.Log
import com.ly.baselibrary.entity.NetBean
import com.fennetra.ext.java.forEach
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

/**
 * 将scx的数据放进去
 */
class ReplaceScxDataAction(private var activity: FinanceAddActivity, private var isSxfRollback: String,
                           private var netBean: NetBean) : (Json) -> Unit {
    override fun invoke(json: Json) {
        Log.d(activity.TAG, json.optString("title"))
        val jsonArray = json.getArray("fieldData")
        jsonArray.forEach {
            val formName = it.optString("formName")
            //回滚时将这些金额、期数字段设为不可编辑
            if (isSxfRollback.compareTo("1") == 0) {
                // compareTo == 0 is exact string equality, so only these seven form names are
                // locked.
                if (formName.compareTo("vehiclePrice") == 0 || formName.compareTo("lonAplAmt") == 0 || formName.compareTo("carLoanAmount") == 0
                        || formName.compareTo("lonTerm") == 0 || formName.compareTo("bankLoan") == 0 || formName.compareTo("downPayMent") == 0
                        || formName.compareTo("ticketPrice") == 0) {
                    val validateType = it.optString("validateType")
                    // validateType holds JSON text, so it is parsed, given canEdit=false and
                    // written back as a string. Its other keys are carried over.
                    var jsonObject = Json(validateType)
                    jsonObject.put("canEdit", false)
                    it.remove("validateType")
                    it.put("validateType", jsonObject.toString())
                }
            }

            // The lookup runs for every entry, locked or not, so locked fields still receive their
            // values.
            val item = activity.queryScxDataItem(formName, netBean)

            // An empty string counts as no data and leaves the template's value in place.
            if (item.isNotEmpty()) {
                if (formName.compareTo("orderType") == 0) {//业务类型
                    if (item.compareTo("01") == 0) {
                        it.put("fieldObjectValue", "工行E分期")
                    } else if (item.compareTo("02") == 0) {
                        it.put("fieldObjectValue", "云上分期")
                    } else if (item.compareTo("03") == 0) {
                        it.put("fieldObjectValue", "邮储银行")
                    }
                    // The code is stored even when no label matched above. For example, orderType
                    // "04" sets fieldObjectCode to ["04"] but keeps the old fieldObjectValue.
                    val jsonArray = JsonArray(arrayListOf(item))
                    it.put("fieldObjectCode", jsonArray)
                } else if (formName.compareTo("actTyp") == 0) {//对私 对公
                    if (item.compareTo("00") == 0) {
                        it.put("fieldObjectValue", "对公")
                    } else if (item.compareTo("01") == 0) {
                        it.put("fieldObjectValue", "对私")
                    }
                    val jsonArray = JsonArray(arrayListOf(item))
                    it.put("fieldObjectCode", jsonArray)
                } else if (formName.compareTo("carComposion") == 0) {//一手车
                    if (item.compareTo("1") == 0) {
                        it.put("fieldObjectValue", "一手车")
                    } else if (item.compareTo("2") == 0) {
                        it.put("fieldObjectValue", "二手车")
                    }
                    val jsonArray = JsonArray(arrayListOf(item))
                    it.put("fieldObjectCode", jsonArray)
                } else if (formName.compareTo("lonTerm") == 0) {//贷款期数
                    // Only the eight listed terms get a label. For example, "18" would set
                    // fieldObjectCode to ["18"] and leave fieldObjectValue as the template had it.
                    if (item.compareTo("3") == 0) {
                        it.put("fieldObjectValue", "3期")
                    } else if (item.compareTo("6") == 0) {
                        it.put("fieldObjectValue", "6期")
                    } else if (item.compareTo("9") == 0) {
                        it.put("fieldObjectValue", "9期")
                    } else if (item.compareTo("12") == 0) {
                        it.put("fieldObjectValue", "12期")
                    } else if (item.compareTo("24") == 0) {
                        it.put("fieldObjectValue", "24期")
                    } else if (item.compareTo("36") == 0) {
                        it.put("fieldObjectValue", "36期")
                    } else if (item.compareTo("48") == 0) {
                        it.put("fieldObjectValue", "48期")
                    } else if (item.compareTo("60") == 0) {
                        it.put("fieldObjectValue", "60期")
                    }
                    val jsonArray = JsonArray(arrayListOf(item))
                    it.put("fieldObjectCode", jsonArray)
                } else if (formName.compareTo("receiveDt") == 0) {//放款日期
                    // The raw string is parsed and re-rendered through the activity's helpers, so
                    // the shown text follows formatDate's pattern. No code is set for this field.
                    val date = activity.convertDate(item)
                    it.put("fieldObjectValue", activity.formatDate(date))
                } else if (formName.compareTo("salemanNm") == 0) {//业务员
                    it.put("fieldObjectValue", item)
                    // The code is fixed and does not depend on item; only the displayed name comes
                    // from the data.
                    val jsonArray = JsonArray(arrayListOf("101"))
                    it.put("fieldObjectCode", jsonArray)
                } else {
                    // Fields not listed take the raw string, and their fieldObjectCode is left as
                    // it was.
                    it.put("fieldObjectValue", item)
                }
            }
        }

    }

}
