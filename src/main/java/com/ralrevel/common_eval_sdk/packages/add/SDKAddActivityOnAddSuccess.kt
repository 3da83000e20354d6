/*
 * Handles the create-order reply: it dismisses the loading dialog, checks the response, records
 * the server timestamp, then either saves a new order or updates the stored one. A new order takes
 * its id and number from the response and gets an expiry time derived from the server time. It is
 * then inserted into the local database, and the activity's timer is started. An existing order is
 * updated locally and then either returns RESULT_OK when previewing or opens the completion
 * screen. In both cases the chosen car type and the add configuration are saved afterwards.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.app.Activity
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.model.AddConfigDb
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.util.JsonUtil

class SDKAddActivityOnAddSuccess(private val request: SDKAddActivityOnAddRequest) : Success {
    override fun onSuccess(s: String) {
        request.activity.loading.dismiss()
        val model = BaseModel(s)
        if (model.isSuccess(request.activity)) {
            val `object` = JsonUtil.toJSONObject(model.data)
            Constants.serverTime = `object`.optLong("current_timestamp")

            // Without a local order id the request was a create, so the server's id and number are
            // taken from the response.
            if (isNull(request.activity.orderBean.order_id)) {
                //创建订单
                request.activity.orderBean.order_id = `object`.optString("order_id")
                request.activity.orderBean.order_no = `object`.optString("order_no")
                request.activity.addConfig.order_id = request.activity.orderBean.order_id
                // An expiry of 0 keeps out_time at 0; otherwise, with server time 1000 and expiry
                // 600, out_time becomes 1600.
                if (request.activity.addConfig.order_draft_expire_time == 0L) {
                    request.activity.orderBean.out_time = 0
                } else {
                    request.activity.orderBean.out_time = Constants.serverTime + request.activity.addConfig.order_draft_expire_time
                }
                if (OrderDb.add(request.activity.orderBean) > 0) {
                    toast(request.activity,"订单创建成功")
                    request.activity.toOrderComplete(request.activity.orderBean.order_id)
                } else {
                    toast(request.activity,"数据库插入失败")
                }
                request.activity.initTimer()
            } else {
                //更新订单
                if (OrderDb.update(request.activity.orderBean) > 0) {
                    toast(request.activity,"订单更新成功")
                    if (request.activity.isPreview) {
                        request.activity.setResult(Activity.RESULT_OK)
                        request.activity.finish()
                    } else {
                        request.activity.toOrderComplete(request.activity.orderBean.order_id)
                    }
                } else {
                    toast(request.activity,"数据库更新失败")
                }
            }
            // A null car type is stored as 1.
            request.activity.addConfig.car_type = request.activity.orderBean.car_type ?: 1
            AddConfigDb.replace(request.activity.addConfig)
        }
    }

}
