/*
 * Reads the encrypted signature asset, decrypts it with the public key asset and turns the
 * resulting JSON into a SignResult. Read and parse failures become a JSON object that carries only
 * an error code under an internal key, so verify handles both outcomes through one object. The
 * SignResult constructor decides the status from the parsed fields.
 */
package com.pelvivia.signchecker

import android.content.Context

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

/**
 * 签名校验
 *
 * 默认公钥{@link #DEFAULT_PUBLIC_PATH}
 * 默认签名文件{@link #DEFAULT_SIGN_PATH}
 */
class SignChecker(
        private val publicKeyPath: String = DEFAULT_PUBLIC_PATH,
        private val signPath: String = DEFAULT_SIGN_PATH) {

    companion object {
        const val DEFAULT_PUBLIC_PATH = "che300/che300_pub.pem"
        const val DEFAULT_SIGN_PATH = "che300/che300_sign.sign"

        /**
         * Internal marker key, present only in the stand-alone JSON built when reading or parsing
         * fails.
         */
        private const val KEY_JSON_ERROR = "decrypt_error"

        private const val KEY_PACKAGE_NAME = "package_name"
        private const val KEY_EXPIRES_TIME = "expires_time"
        private const val KEY_PLATFORM = "platform"
        private const val KEY_EXTENDS = "extends"
    }

    fun verify(context: Context): SignResult {
        val signJson = getSignJson(context)

        val decryptError = signJson.optInt(KEY_JSON_ERROR, 0)
        val currentPackageName = context.currentPackageName()
        // A SignResult with an empty package name would get ERROR_SIGN_PARSE from its own check,
        // so the code is overwritten afterwards with the real error, for example 4001 when the
        // file is missing.
        if (decryptError > 0) {
            // 当签名信息解密出现异常返回异常信息
            return SignResult(currentPackageName, "", 0L, "").apply {
                code = signJson.getInt(KEY_JSON_ERROR)
            }
        }
        val packageName = signJson.optString(KEY_PACKAGE_NAME, "")
        val expiresTime = signJson.optLong(KEY_EXPIRES_TIME, 0L)
        val platform = signJson.optString(KEY_PLATFORM, "")

        // Stays null when the JSON has no "extends" object; values are stored as opt returns them,
        // so nested objects remain JSONObject instances.
        var extendsMap: HashMap<String, Any>? = null
        val extJSONObject = signJson.optJSONObject(KEY_EXTENDS)
        if (extJSONObject != null) {
            extendsMap = HashMap()

            val keys = extJSONObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = extJSONObject.opt(key)
                extendsMap[key] = value
            }
        }
        return SignResult(currentPackageName, packageName, expiresTime, platform, extendsMap)
    }


    @Throws(JSONException::class)
    private fun getSignJson(context: Context): JSONObject {
        try {
            // A missing sign file throws IOException here and is reported as ERROR_READ_SIGN; a
            // failed decryption returns an empty string, which makes the JSONObject constructor
            // throw and is reported as ERROR_SIGN_PARSE.
            val signBytes = context.loadAssetsUnsafe(signPath)
            val json = RSAHelper.decrypt(context, publicKeyPath, signBytes)
            return JSONObject(json)
        } catch (e: IOException) {
            e.printStackTrace()
            return JSONObject().apply {
                put(KEY_JSON_ERROR, SignResult.ERROR_READ_SIGN)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return JSONObject().apply {
                put(KEY_JSON_ERROR, SignResult.ERROR_SIGN_PARSE)
            }
        }
    }


}
