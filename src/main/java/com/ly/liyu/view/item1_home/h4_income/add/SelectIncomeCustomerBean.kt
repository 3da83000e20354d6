/*
 * Holds one customer row parsed from the search result JSON. SelectIncomeCustomerAdapter displays
 * the descriptive fields, and the picker forwards the ids and business code to IncomeAddActivity.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.fennetra.json.Json

class SelectIncomeCustomerBean(json: Json) {

    /**
     * These three ids are never displayed; they are only passed as Intent extras when a row is
     * chosen.
     */
    val productId = json.optString("productId")
    val orderId = json.optString("orderId")
    val id = json.optString("id")

    /**
     * 姓名
     */
    val name = json.optString("customerName")

    /**
     * 电话
     */
    val phone = json.optString("mobile")

    /**
     * 时间
     */
    val time = json.optString("createTime")

    /**
     * 业务编号
     */
    val busiCode = json.optString("busiCode")

    /**
     * 产品
     */
    val productName = json.optString("productName")

    /**
     * 机构
     */
    val bank = json.optString("managingBank")

    /**
     * 标签1
     */
    var sign1 = json.optString("creditStatusDesc")

    /**
     * 标签2
     */
    var sign2 = json.optString("creditReportStatusDesc")
}
