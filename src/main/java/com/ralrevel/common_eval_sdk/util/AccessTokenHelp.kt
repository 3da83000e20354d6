/*
 * Manages the SDK access token: it fetches a fresh token from the server, keeps it in
 * Constants.accessToken, and reads a cached copy back to judge whether that copy is still usable.
 * getAccessToken reports its outcome through an optional KDJCallback. tokenValid goes through
 * loadToken, which also overwrites Constants.accessToken with whatever it reads, null included.
 * initAccessToken only opens InitActivity and leaves the rest to that screen.
 */
package com.ralrevel.common_eval_sdk.util

import android.content.Context
import android.content.Intent
import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ralrevel.common_eval_sdk.model.AccessToken
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.main.InitActivity

object AccessTokenHelp {

    /** access token有效时间阈值 */
    private const val TOKEN_OUT_THRESHOLD = 30 * 60 * 1000

    /**
     * @param first 是否第一次初始化
     */
    fun initAccessToken(context: Context, first: Boolean = false) {
        // NEW_TASK is added so the activity can be started from an application context as well as
        // from an activity.
        context.startActivity(Intent(context, InitActivity::class.java)
                .putExtra("first_init", first)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    private fun getTokenKey(): String? {
        val params = KDJSdk.instance.core.params
        // The key depends on the hash of the current params object, so a different params value
        // reads a different cached token; with no params there is no key, and loadToken returns
        // null.
        return params?.let { "token_${it.hashCode()}" }
    }

    fun getAccessToken(context: Context, callback: KDJCallback? = null) {
        HttpUtil.Builder("/liyu-sdk/access_token")
            .params("username", Constants.userName)
            .params("system_id", Constants.systemId)
            .target(KDJHttpTarget)
            .success(object : Success {
                override fun onSuccess(s: String) {
                    val baseModel = BaseModel(s)
                    // Three outcomes reach the callback: a parsed token gives success, a body that
                    // fails to parse gives code -1, and a server-side failure passes the server's
                    // own code and message on.
                    if (baseModel.isSuccess(context, false)) {
                        val accessToken = JsonUtil.fromJson(baseModel.data, AccessToken::class.java)
                        if (accessToken == null) {
                            callback?.error(-1, "数据解析错误")
                            return
                        }
                        saveToken(accessToken, context)
                        callback?.success()
                    } else {
                        callback?.error(baseModel.code, baseModel.msg)
                    }
                }
            })
            .failure(object : Failure {
                override fun onFailure(i: Int, errorMsg: String, e: Throwable) {
                    e.printStackTrace()
                    callback?.error(i, errorMsg)
                }
            })
            .get()
    }

    fun tokenValid(context: Context): Boolean {
        val token = loadToken(context)
        // False when nothing is cached under the current key or when the cached token reports
        // isOut.
        return token != null && !token.isOut
    }

    private fun saveToken(accessToken: AccessToken, context: Context) {
        Constants.accessToken = accessToken
    }

    private fun loadToken(context: Context): AccessToken? {
        val key = getTokenKey() ?: return null
        val accessToken = JsonUtil.fromJson(context.getString(key), AccessToken::class.java)
        Constants.accessToken = accessToken
        return accessToken
    }
}
