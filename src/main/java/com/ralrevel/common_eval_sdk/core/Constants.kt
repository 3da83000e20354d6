/*
 * Keeps the SDK's global settings: server addresses chosen by the release flag, database and
 * version constants, and session values (user, system, token) set during initialisation.
 */
package com.ralrevel.common_eval_sdk.core

import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.model.AccessToken
import com.ralrevel.common_eval_sdk.util.LogUtil

object Constants {
    const val OPEN_TEST = "http://open.test.evalhost.example"
    const val OPEN_RELEASE = "https://open.evalhost.example"
    /**
     * Read again on each access, so a stub.server property or a change to the release flag takes
     * effect at once.
     */
    val OPEN: String get() = System.getProperty("stub.server") ?: if (isRelease) OPEN_RELEASE else OPEN_TEST
    val KDJ: String get() = if (isRelease) "https://app.evalhost.example/" else "http://app.test.evalhost.example/"

    var userName: String? = null

    var systemId: String? = null

    var shopId: String? = null

    /**
     * The SDK's server: the replacement given as the system property stub.server when there is one.
     */
    val HOST: String get() = System.getProperty("stub.server") ?: if (isRelease) HOST_RELEASE else HOST_TEST

    val isRelease: Boolean
        get() {
            // False until KDJCore.init has stored params, because a null params compares unequal
            // to 1.
            return KDJSdk.instance.core.params?.isRelease == 1
        }

    // sdk version
    const val SDK_VERSION_NAME = "1.0"
    // 数据库版本号
    const val DB_VERSION = 2
    // 本地数据库名称
    const val DB_FILENAME = "commonEvalSDK.db"
    const val CODE_PARSE_ERROR = -1 //解析异常错误码
    const val CODE_PARAMS_ERROR = -1 //SDK传参问题错误码

    // 接口服务地址
    const val HOST_RELEASE = "http://203.0.113.1:80"
    const val HOST_TEST = "http://203.0.113.2:80"

    // token数据
    var accessToken: AccessToken? = null
        set(value){
            field=value
            LogUtil.i("Constants", "token刷新")
        }

    var serverTime = 0L
}
