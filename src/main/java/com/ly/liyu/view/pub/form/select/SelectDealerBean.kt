/*
 * Reads one dealer's fields from a Json record with optString; institution holds the creating
 * institution's name.
 */
package com.ly.liyu.view.pub.form.select

import com.fennetra.json.Json

class SelectDealerBean(json: Json) {
    val id = json.optString("id")
    val name = json.optString("institutionName")
    val contact = json.optString("contactPerson")
    val phone = json.optString("contactPhone")
    val institution = json.optString("createInstitutionName")
}
