/*
 * Fetches the photo shooting plan for an order. The order's evaluation channel and car type are
 * read from OrderDb and sent to the image_category endpoint, and the reply is parsed into rows of
 * PicCategory that are handed to the callback. Any failure shows a retry dialog when the context
 * is an Activity, or a toast otherwise.
 */
package com.ralrevel.common_eval_sdk.util

import android.app.Activity
import android.content.Context
import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.take_pic.PicCategory
import com.google.gson.reflect.TypeToken

object PicCategoryUtil {
    const val ADDITIONAL_ID_CERT = "99"
    const val ADDITIONAL_ID_CAR = "0"
    const val LEFT_FRONT_45_ID_BUSI = "111"
    const val LEFT_FRONT_45_ID_CAR = "1"

    const val ADDITIONAL_NORMAL_MAX = 10
    const val ADDITIONAL_LABEL = "附加（选填）"

    fun getImageCategory(
        context: Context,
        ld: LoadingDialog?,
        orderId: String,
        callback: (ArrayList<ArrayList<PicCategory>>) -> Unit
    ) {
        // The retry calls getImageCategory again with the same arguments, which repeats the whole
        // request, with no limit on attempts.
        fun onError(msg: String) {
            val activity = context as? Activity
            if (activity != null) {
                activity.errorDialog("提示", msg) {
                    getImageCategory(context, ld, orderId, callback)
                }
            } else {
                context.toast(msg)
            }
        }

        // If the order is missing, an empty channel and car_type 1 are sent.
        val ob = OrderDb.selectOne(orderId)
        ld?.show()
        HttpUtil.Builder("/liyu-sdk/image_category")
            .params("eval_channel", ob?.eval_channel_id ?: "")
            .target(KDJHttpTarget)
            .params("car_type", "${ob?.car_type ?: 1}")
            .success(object : Success {
                override fun onSuccess(response: String) {
                    ld?.dismiss()
                    val json = BaseModel(response)
                    // A reply that is not a success sends its msg to onError, and the callback is
                    // not called.
                    if (!json.isSuccess(context)) {
                        onError(json.msg)
                        return
                    }
                    // Null and empty parse results both go to onError, so the callback only ever
                    // receives a non-empty list.
                    JsonUtil.fromJson<ArrayList<ArrayList<PicCategory>>>(
                        json.data,
                        object : TypeToken<ArrayList<ArrayList<PicCategory>>>() {}
                    )?.takeIf { it.isNotEmpty() }?.let(callback) ?: onError("拍摄方案解析错误")
                }
            })
            .failure(object : Failure {
                override fun onFailure(code: Int, errorMsg: String, e: Throwable) {
                    // The loading dialog is dismissed before any error UI, on both the success and
                    // the failure path.
                    ld?.dismiss()
                    onError(errorMsg)
                    e.printStackTrace()
                }
            })
            .get()
    }
}
