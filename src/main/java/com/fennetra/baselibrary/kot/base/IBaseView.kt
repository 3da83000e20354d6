/*
 * Shared contract for the activity and fragment bases, with UI-thread posting and toast display
 * built on the root activity.
 */
package com.fennetra.baselibrary.kot.base

import android.app.Activity

import com.ly.baselibrary.ui.AppProgress
import com.ly.baselibrary.ui.AppToast

interface IBaseView {

    val root: Activity

    val toast: AppToast

    val progress: AppProgress

    fun runOnUi(run: () -> Unit) {
        root.runOnUiThread {
            run()
        }
    }

    fun toast(o: Any?) {
        toast.show(o)
    }

}
