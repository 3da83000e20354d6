/*
 * Holds one car series' id and name read from JSON.
 */
package com.ly.liyu.view.pub.selectcar

import com.fennetra.json.Json

class CarSeriesBean(json: Json) {
    val id: String = json.optString("id")
    val name: String = json.optString("name")
}
