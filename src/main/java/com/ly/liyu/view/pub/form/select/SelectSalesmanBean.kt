/*
 * Reads a salesman's fields from a Json object once, at construction, into read-only properties
 * that the adapter displays.
 */
package com.ly.liyu.view.pub.form.select

import com.fennetra.json.Json

/**
 * Bean salesman.
 */
class SelectSalesmanBean(val json: Json) {
    val id = json.optString("id")
    val name = json.optString("uName")
    val phone = json.optString("phone")
    val idCard = json.optString("certificateNumber")
    val institution = json.optString("institutionName")
}
