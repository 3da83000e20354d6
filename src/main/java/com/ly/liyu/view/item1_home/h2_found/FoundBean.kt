/*
 * Maps one order record from Json into read-only fields. Customer fields come from the first entry
 * of customerInfos, and several status labels become booleans.
 */
package com.ly.liyu.view.item1_home.h2_found

import com.fennetra.json.Json

class FoundBean(json: Json) {

    val id = json.optString("orderId")
    val assureNo = json.optString("assureNo")
    val time = json.optString("createTime")
    val signStatusLabel = json.optString("signStatusLabel")      //电签状态
    /**
     * Any orderStatus other than 1 counts as closed.
     */
    val isClosed = json.optInt("orderStatus") != 1
    val canEdit = json.optBoolean("canEdit")
    val canSupply = json.optBoolean("canSupply")      //补件
    val createBy = json.optString("createBy")      //发起人
    /**
     * True when the label contains the text 电子签 anywhere.
     */
    val isIcbc = json.optString("signWayLabel").contains("电子签")      //电子签

    /**
     * Only the first customer is read; any others are ignored.
     */
    private val user = json.optArray("customerInfos").optJson(0)

    val customerId = user.optString("id")   //客户id

    val name = user.optString("name")
    val phone = user.optString("phone")

    //征信和查单
    val sign1 = user.optString("creditStatusLabel")
    val sign2 = user.optString("creditReportStatusLabel")
    val reportStatus = user.optInt("creditReportStatus")

    /**
     * Any non-zero value counts as signed.
     */
    val isSign = user.optInt("isSign") != 0

}
