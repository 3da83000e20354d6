/*
 * Holds a status, an order id and a type that round-trip through JSON. toString() writes the same
 * three keys that the string constructor reads back. A status-only message is marked as list type,
 * and every other message defaults to detail type.
 */
package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.util.JsonUtil
import org.json.JSONObject

class EvalMessageBean {
    var order_id: String = ""
    var type: String = TYPE_DETAIL
    var status = 0

    constructor(status: Int) {
        type = TYPE_LIST
        this.status = status
    }

    @JvmOverloads
    constructor(status: Int, order_id: String, type: String = TYPE_DETAIL) {
        this.status = status
        this.order_id = order_id
        this.type = type
    }

    constructor(jsonString: String) {
        val obj = JsonUtil.toJSONObject(jsonString)
        status = obj.optInt("status")
        order_id = obj.optString("order_id")
        // If "type" is absent, the field keeps the TYPE_DETAIL value set by its initializer.
        type = obj.optString("type", type)
    }

    override fun toString(): String {
        return JSONObject()
            .put("status", status)
            .put("order_id", order_id)
            .put("type", type)
            .toString()
    }

    companion object {
        const val TYPE_DETAIL = "detail"
        const val TYPE_LIST = "list"
    }
}
