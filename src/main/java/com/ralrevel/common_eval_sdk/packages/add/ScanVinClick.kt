/*
 * Hides the keyboard and asks for camera permission. Only once permission is granted does the VIN
 * scanner start, and its scanned text is then shown in the VIN form field.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.Manifest
import android.view.View
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.WindowUtil
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView
import com.ralrevel.vinocr.ScanVinActivity

internal class ScanVinClick(private val activity: SDKAddActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        WindowUtil.hideSoft(activity)
        PermissionUtil.with(activity).permission(Manifest.permission.CAMERA).force("拍摄").granted {
            ResultUtil.with(activity, ScanVinActivity::class.java).result {
                val result = it.getStringExtra("text")
                // The scanned text goes only to the form view. It is not stored in the order bean,
                // and testComplete is not called.
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_vin).setText(result)
            }.start()
        }.request()

    }
}
