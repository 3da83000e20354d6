/*
 * Chains upload steps. After a step's upload() finishes, it calls next(), which runs the following
 * step's upload() on the main thread, posting there if needed; the last step does nothing.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

import android.os.Handler
import android.os.Looper

abstract class ResUpload(private val next: ResUpload?) : Runnable {
    private val handler: Handler = Handler(Looper.getMainLooper())
    override fun run() {
        next?.upload()
    }

    abstract fun upload()
    protected fun next() {
        if (next != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                run()
            } else {
                handler.post(this)
            }
        }
    }
}
