/*
 * Builds one institution's loan figures from a Json object, with every figure kept as a string
 * under the key of the same name. The last two fields are not read from the Json and start empty.
 */
package com.ly.liyu.view.item1_home.h7_loan

import com.fennetra.json.Json

class LoanBean(json: Json) {
    /**
     * institutionId is the only read-only field, so it stays as parsed.
     */
    val institutionId: String? = json.optString("institutionId")
    var institutionName: String? = json.optString("institutionName")
    var orderLoanAmount: String? = json.optString("orderLoanAmount")
    var paybackAmount: String? = json.optString("paybackAmount")
    var failedAmount: String? = json.optString("failedAmount")
    var frozenAmount: String? = json.optString("frozenAmount")
    var shouldReleasedNum: String? = json.optString("shouldReleasedNum")
    var shouldReleasedFee: String? = json.optString("shouldReleasedFee")
    var shouldReleasedAmount: String? = json.optString("shouldReleasedAmount")
    var loanAmount: String? = json.optString("loanAmount")
    var canReleasedAmount: String? = json.optString("canReleasedAmount")
    /**
     * LoanAdapter replaces this value with user input while the order is waiting for audit.
     */
    var requiredAmount: String? = json.optString("requiredAmount")
    var applyAmount: String? = json.optString("applyAmount")
    var totalDeductFeeApp: String? = json.optString("totalDeductFeeApp")
    var thisTimeLoanAmount: String? = json.optString("thisTimeLoanAmount")
    /**
     * Filled by LoanAdapter's listener while the status is ORDER_INITIAL or ORDER_COMPLETED.
     */
    var orderInitialInput: String? = ""// 初次下单输入
    var orderWaitingAuditInput: String? = "" // 等待审批输入
}
