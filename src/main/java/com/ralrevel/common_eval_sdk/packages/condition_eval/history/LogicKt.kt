/*
 * Fetches one page of evaluation history from the server and turns the response into a list of
 * ConditionHistoryBean. The function sends the access token, the optional search text and the page
 * number as a GET request. Each outcome ends in one of the two callbacks: error for a request
 * failure, an unsuccessful model or data that is not a JSON object, and ok with the parsed rows
 * otherwise.
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval.history

import android.app.Activity
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.ConditionHistoryBean
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.param
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.toast
import org.json.JSONArray

/**
 * Callers track page themselves and start it at 1. The main history screen passes null for search,
 * and the search screen passes the typed text.
 */
fun loadConditionHistory(activity: Activity, page: Int, search: String?, error: () -> Unit, ok: (ArrayList<ConditionHistoryBean>) -> Unit) {
    safe {
        HttpUtil.Builder("/liyu-sdk/vehicleEval/history")
                .params("access_token", Constants.accessToken?.accessToken)
                .target(KDJHttpTarget)
                .param("search", search)
                .param("pageNo", page.toString())
                .failure { code, errorMsg, throwable ->
                    error.invoke()
                    activity.toast(errorMsg)
                }
                .success(){
                    val model = BaseModel(it)
                    if (model.isSuccess(activity)) {
                        val jsonObject = JsonUtil.toJSONObject(model.data)
                        if (jsonObject != null) {
                            // A missing list key becomes an empty array, so a response whose data
                            // is {} still reaches ok, with an empty list.
                            val list = jsonObject.optJSONArray("list") ?: JSONArray()
                            val result = ArrayList<ConditionHistoryBean>()
                            // Rows keep the order of the server array, and each JSON element
                            // becomes one bean.
                            list.forEach { json -> result.add(ConditionHistoryBean(json)) }
                            ok.invoke(result)
                        } else {
                            // A failed parse is reported with a toast and then handled by the
                            // caller the same way as a failed request.
                            activity.toast("数据解析出错")
                            error.invoke()
                        }
                    } else {
                        // This code shows no toast on this path; isSuccess receives the activity
                        // and decides on its own.
                        error.invoke()
                    }
                }.get()
    }
}
