/*
 * Ends a failed request on the add screen by dismissing the activity's loading indicator and then
 * toasting the returned error message.
 */
package com.ralrevel.common_eval_sdk.packages.add

import com.privetor.retrofit.interfaces.Failure
import com.ralrevel.common_eval_sdk.util.toast

internal class AddFailure(private val activity: SDKAddActivity) : Failure {
    override fun onFailure(code: Int, errorMsg: String, throwable: Throwable?) {
        activity.loading.dismiss()
        activity.toast(errorMsg)
    }
}
