/*
 * Holds one upload field read from JSON and, once initImages runs, the image list built from the
 * field's files array.
 */
package com.ly.liyu.view.item1_home.h12_finance.post

import com.fennetra.ext.java.forEach
import com.fennetra.json.Json

class FinancePostBean(val json: Json, val canEdit: Boolean) {

    val code: String = json.optString("code")
    val name: String = json.optString("label")
    var max = json.optInt("maximum")
    val notNull = json.optInt("notNull") == 1
    val images = ArrayList<FinancePostImageBean>()

    /**
     * Call this once, because a second call appends every file again. A maximum of 0 or below is
     * raised to 999999999, so whether the add slot appears then depends in effect on canEdit
     * alone.
     */
    fun initImages() {
        if (max <= 0) {
            max = 999999999
        }
        val array = json.optArray("files")
        array.forEach {
            images.add(
                FinancePostImageBean(
                    false,
                    it.optString("id"),
                    it.optString("url"),
                    it.optString("returnUrl")
                )
            )
        }
        // Trailing empty slot for adding a new image
        if (images.size < max && canEdit) {
            images.add(FinancePostImageBean())
        }
    }
}
