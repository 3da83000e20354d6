/*
 * Reads one customer from JSON, mapping customerName, mobile and createTime to name, phone and
 * time.
 */
package com.ly.liyu.view.item1_home.h5_customer

import com.fennetra.json.Json

class CustomerBean(json: Json) {
    val id = json.optString("id")
    val name = json.optString("customerName")
    val phone = json.optString("mobile")
    val time = json.optString("createTime")
}
