/*
 * A mutable pair of a required amount and an institution id.
 */
package com.ly.liyu.view.item1_home.h7_loan

data class LoanApprovalInfo(
    var requiredAmount: String?,
    var institutionId: String?)
