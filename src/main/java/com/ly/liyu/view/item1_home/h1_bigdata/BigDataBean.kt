/*
 * Reads one list row from JSON by key, with each field taken through optString.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import com.fennetra.json.Json

class BigDataBean(json: Json) {

    val id = json.optString("businessId")

    val name = json.optString("customerName")

    val phone = json.optString("mobile")

    val time = json.optString("time")

    val customerId = json.optString("customerId")

    /**
     * For example, "a,b" becomes ["a", "b"]. An empty value yields an empty list rather than [""],
     * so no blank tag is shown.
     */
    val resultList = if (json.optString("result").isNotEmpty()) json.optString("result").split(",") else arrayListOf<String>()

}
