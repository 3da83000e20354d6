/*
 * Holds one image entry. It is built either from server Json or from a label plus a required flag.
 * Both constructors derive fileName from the label, and toJson serialises the entry without
 * isMust.
 */
package com.ly.liyu.view.item1_home.h2_found

import com.ly.liyu.logic.getImageName
import com.fennetra.json.Json

class FoundImageBean {

    /**
     * In Kotlin, property initializers run before a secondary constructor body, so the values
     * assigned here are not reset by the defaults declared below.
     */
    constructor(json: Json) {
        label = json.optString("label")
        id = json.optString("id")
        path = json.optString("path")
        url = json.optString("url")
        fileName =getImageName(label)
    }

    constructor(label: String, isMust: Boolean = false) {
        this.label = label
        this.isMust = isMust
        fileName =getImageName(label)
    }

    var label = ""
    var id = ""
    var path = ""

    var url = ""      //网络图片地址
    var fileName = ""

    var isMust = false  //是否必传

    fun toJson(): Json {
        return Json(this).apply {
            // Removes isMust so that the required flag, which is only set locally, is left out of
            // the output.
            remove("isMust")
        }
    }

}
