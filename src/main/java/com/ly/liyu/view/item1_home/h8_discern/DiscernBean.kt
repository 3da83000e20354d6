/*
 * Reads the card holder's name, ID number, phone, home address and institution details from a JSON
 * answer, each field taken as optString returns it.
 */
package com.ly.liyu.view.item1_home.h8_discern

import com.fennetra.json.Json

/**
 * The card holder found by card number (/system/creditCard/getMsgByCreditCardNum).
 */
class DiscernBean(json: Json) {
    val customerName: String = json.optString("customerName")
    val certificateNumber: String = json.optString("certificateNumber")
    val mobile: String = json.optString("mobile")
    val homeAddress: String = json.optString("homeAddress")
    val institutionName: String = json.optString("institutionName")
    val institutionAddress: String = json.optString("institutionAddress")
}
