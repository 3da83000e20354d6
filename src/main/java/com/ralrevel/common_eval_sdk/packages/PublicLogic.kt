package com.ralrevel.common_eval_sdk.packages

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.toast

/**
 * Steps several SDK screens share: the location service check, and the server's time, which
 * countdowns and expiry are measured against (the device clock is not trusted).
 */
object PublicLogic {

    /**
     * Runs the action when the location service is on; otherwise asks the user to turn it on.
     */
    fun testLocationEnable(activity: Activity, action: () -> Unit) {
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            action()
            return
        }
        DialogBuilder.newBuilder(activity)
            .title("提示")
            .message("定位服务未开启，请打开定位服务后重试")
            .cancelText("取消")
            .sureText("去设置")
            .onSureClickListener(View.OnClickListener {
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            })
            .builder()
            .show()
    }

    /**
     * Fetches the server time (shown as loading), keeps it in Constants.serverTime and hands it on.
     */
    fun loadServerTime(activity: Activity, callback: (Long) -> Unit) {
        val loading = LoadingDialog(activity)
        loading.setMessage("获取服务器时间...")
        loading.show()
        requestServerTime(activity, {
            loading.dismiss()
            callback(it)
        }, {
            loading.dismiss()
            activity.toast(it)
        })
    }

    /**
     * Refreshes Constants.serverTime in the background.
     */
    fun updateServerTime() {
        requestServerTime(null, {}, {})
    }

    private fun requestServerTime(context: Context?, ok: (Long) -> Unit, error: (String) -> Unit) {
        HttpUtil.Builder("/liyu-sdk/info")
            .target(KDJHttpTarget)
            .failure { _, msg, _ -> error(msg) }
            .success {
                val model = BaseModel(it)
                val time = JsonUtil.toJSONObject(model.data)?.optLong("current_timestamp") ?: 0L
                if (context != null && !model.isSuccess(context, false)) {
                    error(model.msg)
                } else if (time <= 0L) {
                    error("获取服务器时间失败")
                } else {
                    Constants.serverTime = time
                    ok(time)
                }
            }
            .get()
    }
}
