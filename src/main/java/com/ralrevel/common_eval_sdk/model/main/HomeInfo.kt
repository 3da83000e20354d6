/*
 * Gson fills these values from JSON by their SerializedName keys: four integer counts, an optional
 * Popup, a shop name, an announcement, a server timestamp and the vehicle_eval integer. Nothing
 * here validates or interprets the values, so whatever reads them decides what each count and code
 * means.
 */
package com.ralrevel.common_eval_sdk.model.main

import com.google.gson.annotations.SerializedName

data class HomeInfo(@SerializedName("new_eval_count") val newEvalCount: Int,
                    @SerializedName("new_pending_audit_count") val newPendingAuditCount: Int,
                    @SerializedName("new_reject_count") val newRejectCount: Int,
                    @SerializedName("new_denied_count") val newDeniedCount: Int,
                    @SerializedName("popup") val popup: Popup?,
                    @SerializedName("shop_name")
                    val shopName: String?,
                    @SerializedName("announcement")
                    val announcement: String?,
                    @SerializedName("current_timestamp")
                    val timestamp: Long?,
                    @SerializedName("vehicle_eval")
                    val vehicleEval: Int = 0) {
    /**
     * Only clickAction and popupType are non-nullable Ints; every string field is nullable and
     * stays null when its key is absent.
     */
    data class Popup(
            @SerializedName("action_name") val actionName: String?,
            @SerializedName("click_action") val clickAction: Int,
            @SerializedName("content") val content: String?,
            @SerializedName("dialog_id") val dialogId: String?,
            @SerializedName("popup_type") val popupType: Int,
            @SerializedName("title") val title: String?,
            @SerializedName("url") val url: String?
    )
}
