/*
 * Maps one customer record from Json into the fields the list row shows and the fields passed on
 * when the customer is picked.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.fennetra.json.Json

class SelectFinanceCustomerBean(json: Json) {
    val productId = json.optString("productId")
    val orderId = json.optString("orderId")
    val id = json.optString("id")

    /**
     * The `customerName` and `mobile` keys are read twice. The adapter shows `name` and `phone`,
     * while the activity passes `customerName` and `mobile` as extras.
     */
    val name = json.optString("customerName")
    val phone = json.optString("mobile")
    val time = json.optString("createTime")
    val busiCode = json.optString("busiCode")
    val productName = json.optString("productName")
    val bank = json.optString("managingBank")

    /**
     * `sign1` and `sign2` are `var`, unlike the other fields.
     */
    var sign1 = json.optString("creditStatusDesc")
    var sign2 = json.optString("creditReportStatusDesc")

    val certificateNumber = json.optString("certificateNumber")
    val customerName = json.optString("customerName")
    val mobile = json.optString("mobile")
}
