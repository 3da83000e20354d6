/*
 * Holds one upload field's settings from JSON and builds its image list from the field's existing
 * files.
 */
package com.ly.liyu.view.item1_home.h4_income.post

import com.fennetra.ext.java.forEach
import com.fennetra.json.Json

class IncomePostBean(val json: Json, val canEdit: Boolean) {

	val code = json.optString("code")
	val name = json.optString("label")
	var max = json.optInt("maximum")
	val notNull = json.optInt("notNull") == 1
	val images = arrayListOf<IncomePostImageBean>()

	fun initImages() {
		// A maximum of zero or less is treated as effectively unlimited.
		if (max <= 0) max = 999999999
		json.optArray("files").forEach { images.add(IncomePostImageBean(false, it.optString("id"), it.optString("url"))) }
		// When editable and below the limit, an empty placeholder entry is added, so a maximum of
		// 3 with 2 files gives 3 entries.
		if (images.size < max && canEdit) images.add(IncomePostImageBean())
	}
}
