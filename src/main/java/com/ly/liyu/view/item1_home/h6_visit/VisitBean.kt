/*
 * A read-only record of one home visit, with each field read from the Json once at construction
 * under a fixed key.
 */
package com.ly.liyu.view.item1_home.h6_visit

import com.fennetra.json.Json

class VisitBean(json: Json) {
    /**
     * id holds the "orderId" value, so lookups by id use the order id.
     */
    val id = json.optString("orderId")
    val busiCode = json.optString("busiCode")
    val name = json.optString("customerName")
    val status = json.optString("visitStatus")
    val statusName = json.optString("visitStatusDesc")
    val phone = json.optString("mobile")
    val institution = json.optString("institutionName")
    val time = json.optString("orderCreateTime")
    val creater = json.optString("salesman")
    val canEdit = json.optBoolean("canEdit")
    val customerId = json.optString("customerId")
}
