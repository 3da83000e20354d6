/*
 * Parses one order from a JSON object into display fields, action-button flags and a list of node
 * chips. It also holds isExpand, the UI state the adapter uses to remember whether each row is
 * expanded.
 */
package com.ly.liyu.view.item1_home.h4_income

import com.ly.baselibrary.entity.SimpleBean
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.string
import com.fennetra.json.Json

class IncomeBean(json: Json){
    val id = json.optString("id")
    val productId = json.optString("productId")
    val customerId = json.optString("customerId")
    val businessCode = json.optString("busiCode")

    val name = json.optString("customerName")
    val phone = json.optString("mobile")
    val time = json.optString("createTime")
    val statusName = json.optString("orderStatusLabel")
    val status: Int = json.optInt("checkStatus")
    /**
     * orderCode reads the same key as businessCode.
     */
    val orderCode = json.optString("busiCode")
    val productName = json.optString("productName")
    val carName = json.optString("modelName")
    val loanAmount: String = json.optDouble("loanAmount").string
    val bank = json.optString("bank")
    val institutionName = json.optString("institutionName")
    /**
     * Each button flag is true only when its value is the integer 1; any other value hides the
     * matching button. isLock is a var, so it can change after parsing.
     */
    var isLock: Boolean = json.optInt("releaseLockButton") == 1
    val operator = json.optString("operatorName")
    val isEdit: Boolean = json.optInt("editButton") == 1
    val isClose: Boolean = json.optInt("applyEndButton") == 1

    val statusList: ArrayList<SimpleBean> = ArrayList()

    init {
        // statusList keeps the order of the "allNodes" array.
        json.optArray("allNodes").forEach {
            statusList.add(SimpleBean(it.optString("nodeName"),it.optString("excluted")))
        }
    }

    var isExpand = false

    val statusColor :Int get() {
        // Statuses 0, 1, 8, 12 and 13 give blue; any other status, such as 5, gives red.
        return when(status) {
            0,1,8,12,13 -> 0xFF5084FE.toInt()
            else -> 0xFFFF2222.toInt()
        }
    }

}
