/*
 * Holds the fields decoded from a signature and derives a status code from them once, at
 * construction, by checking completeness, then package name, then expiry, then platform. The first
 * failing check decides the code, and message and toString render it as text. Only code inside the
 * module can replace the code later, as SignChecker does for read and parse failures.
 */
package com.pelvivia.signchecker

import org.json.JSONObject
import java.util.Date

/**
 * 签名校验结果回调
 */
data class SignResult(
        val currentPackageName: String?,
        val packageName: String,
        val expiresTime: Long,
        val platform: String,
        val extends: Map<String, Any>? = null
) {
    /**
     * Evaluated at construction, so the expiry check uses the clock at that moment, not when code
     * is read.
     */
    var code: Int = verify()
        internal set

    companion object {
        /**
         * [code]成功
         */
        const val GRANTED = 1

        /**
         * [code]未知
         */
        private const val INITIAL_VALUE = 0
        /**
         * [code]读取签名文件错误
         */
        const val ERROR_READ_SIGN = 4001
        /**
         * [code]签名解析错误
         */
        const val ERROR_SIGN_PARSE = 4002

        /**
         * [code]包名校验失败
         */
        const val ERROR_PACKAGE_NAME_FAILED = 4003
        /**
         * [code]签名过期
         */
        const val ERROR_SIGN_EXPIRED = 4004
        /**
         * [code]签名平台错误
         */
        const val ERROR_PLATFORM_FAILED = 4005
    }

    /**
     * 错误提示信息
     */
    val message: String
        get() = code2Message(code)

    private fun code2Message(code: Int): String {
        return when (code) {
            INITIAL_VALUE -> "签名状态码错误"
            GRANTED -> "签名校验通过"
            ERROR_READ_SIGN -> "读取签名文件错误，签名文件可能不存在"
            ERROR_SIGN_PARSE -> "签名解析错误，签名内容不合法"
            ERROR_PACKAGE_NAME_FAILED -> "包名校验失败: $packageName"
            ERROR_SIGN_EXPIRED -> "签名已过期: ${Date(expiresTime)}"
            ERROR_PLATFORM_FAILED -> "签名平台错误: $platform"
            else -> "未知错误: $code"
        }
    }

    private fun verify(): Int {
        // Checks stop at the first failure: an empty package name or a zero expiry (SignChecker's
        // defaults for missing fields) gives ERROR_SIGN_PARSE; an expiry of -1 never expires; an
        // empty platform is accepted, and "Android" matches regardless of case.
        if (packageName.isNull() || expiresTime == 0L) {
            //签名解析错误
            return SignResult.ERROR_SIGN_PARSE
        }
        //校验包名
        if (packageName != currentPackageName) {
            //包名错误
            return SignResult.ERROR_PACKAGE_NAME_FAILED
        }
        //校验时间
        if (expiresTime != -1L && System.currentTimeMillis() > expiresTime) {
            //签名过期
            return SignResult.ERROR_SIGN_EXPIRED
        }

        // 校验平台
        if (!platform.isNull() && platform.toLowerCase() != "android") {
            return SignResult.ERROR_PLATFORM_FAILED
        }
        //通过
        return SignResult.GRANTED
    }

    override fun toString(): String {
        return JSONObject().apply {
            put("code", code)
            put("message", code2Message(code))
            put("packageName", packageName)
            // -1 (no expiry) is written as the raw number, because Date(-1) would show a moment
            // just before the epoch.
            if (expiresTime == -1L) {
                put("expiresTime", expiresTime)
            } else {
                put("expiresTime", Date(expiresTime))
            }
            put("platform", this@SignResult.platform)
            put("extends", extends)
        }.toString()
    }

}
