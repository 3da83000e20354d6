/*
 * Builds the intents that move between the SDK screens: the main screen, the upload preview and
 * upload pages keyed by an order id, and the camera. The camera intent is only returned, so the
 * caller decides how to start it, while the others are started at once.
 */
package com.ralrevel.common_eval_sdk.util

import android.content.Context
import android.content.Intent
import com.privetor.customcamera.CarPhotoInfo
import com.privetor.customcamera.activity.CameraActivity
import com.ralrevel.common_eval_sdk.packages.main.SDKMainActivity
import com.ralrevel.common_eval_sdk.packages.preview.UploadPreviewActivity
import com.ralrevel.common_eval_sdk.packages.upload.UploadActivity

object ActivityHelp {

    fun startMain(context: Context, exit: Boolean = false, pageKey: String? = null) {
        context.startActivity(Intent(context, SDKMainActivity::class.java)
                .putExtra("exit", exit)
                .putExtra("pageKey", pageKey)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    fun startUploadPreview(context: Context, orderId: String) {
        context.startActivity(Intent(context, UploadPreviewActivity::class.java)
                .putExtra("order_id", orderId)
        )
    }

    fun startUpload(context: Context, orderId: String) {
        context.startActivity(Intent(context, UploadActivity::class.java)
                .putExtra("order_id", orderId)
        )
    }

    fun getCameraIntent(context: Context, index: Int, list: java.util.ArrayList<CarPhotoInfo>): Intent {
        return Intent(context, CameraActivity::class.java).apply {
            // The camera screen receives the photo list together with the position to open at.
            putExtra("current_index", index)
            putExtra("photo_list", list)
        }
    }

    fun exitSDK(context: Context) {
        // Exiting is the same call as returning to the main screen, only with the exit extra set
        // to true.
        startMain(context, exit = true)
    }

}
