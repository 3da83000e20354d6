/*
 * Produces a device identifier that stays the same across calls by caching the first result under
 * device_id. The value is a UUID derived from ANDROID_ID. When that is missing and
 * READ_PHONE_STATE is granted, the IMEI is used instead, and a random UUID when neither is
 * available.
 */
package com.ralrevel.common_eval_sdk.util

import android.Manifest
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.ralrevel.common_eval_sdk.KDJSdk
import java.util.UUID

object DeviceUtil {

    private const val KEY_DEVICE_ID = "device_id"

    /**
     * 获取设备唯一ID
     *
     * @return 设备ID
     */
    fun getDeviceId(): String {
        val context = KDJSdk.instance.context
        var deviceId = context.getString(KEY_DEVICE_ID, null)
        if (deviceId.notNull()) {
            return deviceId!!
        }
        var androidId: String? = getAndroidID(context)
        if (androidId == null) {
            //1. androidId获取异常
            if (PermissionUtil.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                //2. androidId异常时,使用 "IMEI", 需要权限 READ_PHONE_STATE
                androidId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tm.imei
                } else {
                    tm.deviceId
                }
            }
        }
        //3. 如果获取不到 androidId 和 imei，通过 UUID 自动生成一个
        if (androidId.isNull()) {
            deviceId = java.util.UUID.randomUUID().toString()
        } else {
            // nameUUIDFromBytes is deterministic, so the same source id always gives the same UUID
            // string; the random branch differs on every run, and only the cache below keeps it
            // stable afterwards.
            deviceId = java.util.UUID.nameUUIDFromBytes(androidId!!.toByteArray()).toString()
        }
        context.putString(KEY_DEVICE_ID, deviceId)
        return deviceId
    }

    private fun getAndroidID(context: Context): String? {
        var aid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // 该固定值视为无效ID
        if ("9774d56d682e549c" == aid) {
            return null
        }
        return aid
    }

}
