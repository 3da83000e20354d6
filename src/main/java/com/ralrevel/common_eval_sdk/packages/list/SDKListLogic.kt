/*
 * Opens order screens based on a numeric status. toList picks either the server-backed or the
 * local list activity, and toNetItem opens the detail or reject screen for one server order,
 * passing the status and order id as intent extras.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.app.Activity
import android.content.Intent
import com.ralrevel.common_eval_sdk.packages.detail.SDKNormalDetailActivity
import com.ralrevel.common_eval_sdk.packages.reject.RejectActivity
import com.ralrevel.common_eval_sdk.util.toast

object SDKListLogic {
    @JvmStatic
    fun toList(mActivity: Activity, status: Int) {
        // Statuses -2, -1, 1 and 3 open the network list, and 0 or 11 open the local list; any
        // other value, such as 2, starts nothing and gives no feedback.
        if (status == -2 || status == -1 || status == 1 || status == 3) {
            mActivity.startActivity(Intent(mActivity, SDKNetListActivity::class.java).putExtra("status", status))
        } else if (status == 0 || status == 11) {
            mActivity.startActivity(Intent(mActivity, SDKLocalListActivity::class.java).putExtra("status", status))
        }
    }

    @JvmStatic
    fun toNetItem(mActivity: Activity, status: Int, orderId: String) {
        // Status -2 goes to RejectActivity with only the order id and no status extra;
        // unrecognized codes only show a toast containing the status.
        when (status) {
            -1, 1, 3 -> mActivity.startActivity(Intent(mActivity, SDKNormalDetailActivity::class.java)
                    .putExtra("status", status)
                    .putExtra("order_id", orderId))

            -2 -> mActivity.startActivity(Intent(mActivity, RejectActivity::class.java).putExtra("order_id", orderId))
            else -> toast(mActivity, "状态码异常：$status")
        }
    }
}
