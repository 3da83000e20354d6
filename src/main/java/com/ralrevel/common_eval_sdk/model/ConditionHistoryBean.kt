/*
 * Builds one read-only history row from a JSON object, reading labels directly and joining city,
 * registration date and mileage into a single display line.
 */
package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.util.gotString
import java.io.Serializable
import org.json.JSONObject

class ConditionHistoryBean(json: JSONObject) : Serializable {
    val reportUrl = gotString(json, "reportUrl")
    val status: String
    val time: String
    val name: String
    val vin: String
    val others: String

    init {
        status = json.optString("statusLabel")
        time = json.optString("createTimeLabel")
        name = json.optString("modelName")
        vin = json.optString("vin")
        // Missing keys become empty strings, so the " | " separators and the 上牌/万公里 suffixes still
        // appear.
        others =
            json.optString("cityName") + " | " + json.optString("regDate") + "上牌" + " | " + json.optString(
                "mileAge"
            ) + "万公里"
    }
}
