/*
 * Holds an institution id and a required amount, both kept as strings.
 */
package com.ly.liyu.view.item1_home.h7_loan

data class LoanReleaseFeeBean(var institutionId: String, var requiredAmount: String)
