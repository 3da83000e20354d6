/*
 * Builds a code-list entry for a vehicle model from one JSON object. It copies each key into the
 * property of the same name, then hands model_name and model_id to the CodeBean setters as name
 * and code.
 */
package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.component.dialog.CodeBean

import org.json.JSONObject

class VinModelBean(json: JSONObject) : CodeBean() {

    var series_group_name = ""
    var min_reg_year = 0
    var color = ""
    var model_liter = ""
    var model_year = 0
    var brand_name = ""
    var model_id = 0
    var max_reg_year = 0
    var brand_id = 0
    var series_id = 0
    var model_name = ""
    var model_price = 0.0
    var model_emission_standard = ""
    var model_gear = ""
    var series_name = ""
    var ext_model_id = 0

    /**
     * Missing keys fall back to the opt defaults: an empty string, 0, or NaN for model_price. So a
     * missing model_id gives the code "0".
     */
    init {
        series_group_name = json.optString("series_group_name")
        min_reg_year = json.optInt("min_reg_year")
        color = json.optString("color")
        model_liter = json.optString("model_liter")
        model_year = json.optInt("model_year")
        brand_name = json.optString("brand_name")
        model_id = json.optInt("model_id")
        max_reg_year = json.optInt("max_reg_year")
        brand_id = json.optInt("brand_id")
        series_id = json.optInt("series_id")
        model_name = json.optString("model_name")
        model_price = json.optDouble("model_price")
        model_emission_standard = json.optString("model_emission_standard")
        model_gear = json.optString("model_gear")
        series_name = json.optString("series_name")
        ext_model_id = json.optInt("ext_model_id")
        setName(model_name)
        setCode(model_id.toString())
    }

}
