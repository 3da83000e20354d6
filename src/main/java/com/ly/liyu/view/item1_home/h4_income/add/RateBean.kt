/*
 * Parses one repayment option from a JSON object into a period count and two rate values.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.fennetra.json.Json

class RateBean(json: Json) {

    /**
     * 期数
     */
    val period = json.optInt("periods")

    /**
     * 费率 %
     */
    val startRate = json.optDouble("startRate")

    /**
     * 还款顺延费率
     */
    val feeRate = json.optDouble("feeRate")
}
