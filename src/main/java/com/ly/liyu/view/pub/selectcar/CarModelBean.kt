/*
 * Holds one car model from JSON, with the numeric price kept as StringUtil.formatDouble text.
 */
package com.ly.liyu.view.pub.selectcar

import com.ly.baselibrary.util.StringUtil
import com.fennetra.json.Json
import java.io.Serializable

class CarModelBean(json: Json):Serializable {
    val id: String =json.optString("id")
    val name: String =json.optString("name")
    val price: String =StringUtil.formatDouble(json.optDouble("price"))
}
