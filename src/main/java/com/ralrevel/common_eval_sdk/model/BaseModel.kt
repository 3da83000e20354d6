/*
 * Parses a JSON response envelope into a numeric code, a success flag, a data string and a
 * message, and then classifies the result. Malformed JSON is logged and treated as an empty
 * object, so every field falls back to its default. When "code" is present the flag comes from the
 * success-code set; otherwise it comes from the boolean "status". isSuccess() reads these fields
 * and hands codes 401 and 402 to BaseModelHelp.
 */
package com.ralrevel.common_eval_sdk.model

import android.content.Context
import android.util.Log
import com.ralrevel.common_eval_sdk.util.BaseModelHelp
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.toast
import org.json.JSONException
import org.json.JSONObject

class BaseModel(json: String) {

    var data: String
    var code: Int = 0
    var isStatus: Boolean
    var msg: String

    init {
        var jsonObject: JSONObject = JSONObject()
        try {
            jsonObject = JSONObject(json)
        } catch (e: JSONException) {
            Log.e("", e.localizedMessage, e)
        }
        // For example, {"code":200} gives isStatus true, while {"status":true} with no code gives
        // isStatus true with code 0.
        if (jsonObject.has("code")) {
            code = jsonObject.optInt("code")
            isStatus = isCodeSuccess
        } else {
            isStatus = jsonObject.optBoolean("status")
        }
        data = jsonObject.optString("data")
        msg = jsonObject.optString("msg")
        // fall back to "error" when "msg" is missing
        if (isNull(msg)) {
            msg = jsonObject.optString("error")
        }
    }

    @JvmOverloads
    fun isSuccess(context: Context, isShowToast: Boolean = true): Boolean {
        if (isStatus) return true
        // For example, {"code":401,"msg":"x"} leaves isStatus false, so this calls tokenOutEvent
        // and returns false without a toast.
        if (code == 401) {
            BaseModelHelp.tokenOutEvent()
        } else if (code == 402 ) {
            BaseModelHelp.exitEvent(msg)
        } else if (isCodeSuccess) {
            return true
        } else if (isShowToast) {
            context.toast(msg)
        }
        return false
    }

    private val isCodeSuccess: Boolean
        get() = code == 0 || code == 2000 || code == 1 || code == 200
}
