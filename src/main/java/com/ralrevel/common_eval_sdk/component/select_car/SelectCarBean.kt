/*
 * Row model shared by the brand and series lists. It is either a header holding only a char label,
 * or an item parsed from JSON with id, name and sliding_door. isChar is true only when char is
 * non-empty.
 */
package com.ralrevel.common_eval_sdk.component.select_car

import org.json.JSONObject

class SelectCarBean {

    var id = ""
    var name = ""
    var char = ""
    var sliding_door = false

    constructor(str: String) {
        this.char = str
    }

    constructor(json: JSONObject) {
        id = json.optString("id")
        name = json.optString("name")
        sliding_door = json.optBoolean("sliding_door")
    }

    val isChar: Boolean get() = char.isNotEmpty()

}
