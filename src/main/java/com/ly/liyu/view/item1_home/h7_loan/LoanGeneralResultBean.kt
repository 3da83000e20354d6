/*
 * Reads one release order's status and approval fields from a Json object, along with the list of
 * its per-institution loans.
 */
package com.ly.liyu.view.item1_home.h7_loan

import com.fennetra.ext.java.forEach
import com.fennetra.json.Json

class LoanGeneralResultBean(json: Json) {
    var releaseOrderStatus: String? = json.optString("releaseOrderStatus")
    var releaseOrderStatusLabel: String? = json.optString("releaseOrderStatusLabel")
    var releaseOrderId: String? = json.optString("releaseOrderId")
    var releaseBusiCode: String? = json.optString("releaseBusiCode")
    var applicant: String? = json.optString("applicant")
    var applyTime: String? = json.optString("applyTime")
    var approvalStatus: String? = json.optString("approvalStatus")
    var approvalStatusLabel: String? = json.optString("approvalStatusLabel")
    var approvalTime: String? = json.optString("approvalTime")
    var approvalRemarks: String? = json.optString("approvalRemarks")
    /**
     * Starts empty, and the init block then fills it from resultList, one LoanBean per element in
     * array order.
     */
    var loanList = ArrayList<LoanBean>()

    init {
        val array = json.optArray("resultList")
        array.forEach { loanList.add(LoanBean(it)) }
    }
}
