/*
 * Copies four bank card recognition fields out of a Json result as nullable strings.
 * DiscernActivity reads only card_number and treats a null or empty value as failed recognition.
 */
package com.ly.liyu.view.item1_home.h8_discern

import com.fennetra.json.Json

import java.io.Serializable

class OcrBankCardResultBean(json: Json) : Serializable {
    var valid_date: String? = json.optString("valid_date")

    /**
     * 银行卡信息：卡号。(类型为str)
     */
    var card_number: String? = json.optString("card_number")

    /**
     * 银行卡信息：所属银行。(类型为str)
     */
    var bank_name: String? = json.optString("bank_name")

    /**
     * 银行卡信息：卡种。(类型为str)
     */
    var card_type: String? = json.optString("card_type")
}
