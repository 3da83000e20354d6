/*
 * Read-only view of one pushed-message summary entry, with every field read from the JSON object
 * when the bean is built.
 */
package com.ly.liyu.view.item2_message

import com.fennetra.json.Json

class MessageBean(json: Json) {
    val type = json.optInt("msgType")
    val msg = json.optString("msg")
    val time = json.optString("pushTime")
    val count = json.optInt("count")
    val businessId = json.optString("businessId")
    val businessStatus = json.optInt("businessStatus")
    val orderId = json.optString("orderId")//订单id
    /**
     * True only when productFieldType equals 1.
     */
    val isEpd = json.optInt("productFieldType") == 1
    val productId = json.optString("productId")//产品id
    val customerId = json.optString("customerId")
    val busiCode = json.optString("busiCode")
}
