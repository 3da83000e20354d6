/*
 * Holds one city-list entry, built either as a letter header from a single string or as a city
 * read from a JSON object.
 */
package com.ralrevel.common_eval_sdk.component.select_city

import org.json.JSONObject

class SelectCityBean {
    var id=""
    var name=""
    var prov_id=""
    var prov_name=""
    var char=""
    var json:JSONObject? =null

    constructor(c:String){
        char=c
    }
    constructor(json:JSONObject){
        this.id=json.optString("city_id")
        this.name=json.optString("city_name")
        this.prov_id=json.optString("prov_id")
        this.prov_name=json.optString("prov_name")
        this.json=json
    }
}
