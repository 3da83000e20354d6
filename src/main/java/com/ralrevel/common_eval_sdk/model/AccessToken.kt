/*
 * Holds a deserialized access token with its user id and evaluation channel list. Expiry is judged
 * by isOut against outTime, not by the expires field. Because outTime starts at 0, a token counts
 * as expired until outTime is set.
 */
package com.ralrevel.common_eval_sdk.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AccessToken(
    @Expose(serialize = false, deserialize = true)
    val expires: Long,

    @SerializedName("access_token")
    val accessToken: String?,
    @SerializedName("user_id")
    val userId: String?,
    @SerializedName("eval_channel_list")
    val evalChannels: List<EvalChannel>?
) {
    // 用作token的失效时间
    @SerializedName("out_time")
    var outTime: Long = 0L

    /**
     * 判断token是否失效
     * 失效：true 未失效：false
     */
    val isOut: Boolean
        get() = System.currentTimeMillis() > outTime
    
    data class EvalChannel(
        @SerializedName("channelId")
        val channelId: Int,
        @SerializedName("channelName")
        val channelName: String?
    )
}
