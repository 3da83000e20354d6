/*
 * Holds one rate option read from Json: the period count, the start rate and the fee rate.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.fennetra.json.Json

class RateFinanceBean(json: Json) {
    val period = json.optInt("periods")
    val startRate = json.optDouble("startRate")
    val feeRate = json.optDouble("feeRate")
}
