/*
 * Gives the HTTP layer its host from Constants and builds a new map of common request parameters
 * on each call: the token, the device id, the SDK version and the device brand, model and OS.
 */
package com.ralrevel.common_eval_sdk.core

import android.os.Build
import com.privetor.retrofit.interfaces.HttpTarget
import com.ralrevel.common_eval_sdk.util.DeviceUtil

/**
 * Http请求目标（服务器）
 */
object KDJHttpTarget : HttpTarget {
    override fun getHost(): String {
        return Constants.HOST
    }

    override fun getParams(): MutableMap<String, String> {
        return HashMap<String, String>().apply {
            // An empty token is sent while none has been loaded.
            put("access_token", Constants.accessToken?.accessToken ?: "")
            put("device_id", DeviceUtil.getDeviceId())
            put("sdk_ver", Constants.SDK_VERSION_NAME)
            put("device_vendor", Build.BRAND)
            put("device_model", Build.MODEL)
            put("device_osv", "Android " + Build.VERSION.RELEASE)
        }
    }
}
