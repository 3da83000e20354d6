/*
 * Parses one vehicle pricing record from Json and keeps the source Json, so the selection screen
 * can return it whole.
 */
package com.ly.liyu.view.pub.form.select

import com.fennetra.ext.java.getString
import com.fennetra.json.Json

class SelectKdjBean(val json: Json) {
    val id = json.optString("orderNo")
    val name = json.optString("modelName")
    val vin = json.optString("vin")
    val carNumber = json.optString("carNumber")
    val price: String = json.optDouble("evalPrice").getString()
    val user = json.optString("createBy")
    val time = json.optString("createTime")
    val evalChannel = json.optString("evalChannel")
}
