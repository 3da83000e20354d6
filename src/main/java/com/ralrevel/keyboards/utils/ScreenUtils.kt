package com.ralrevel.keyboards.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager

object ScreenUtils {
    /**
     * Whether the activity draws under a translucent (or hidden) status bar, so the bar's height
     * belongs to its content.
     */
    @Suppress("DEPRECATION")
    fun isTransStatusBar(activity: Activity): Boolean {
        val window = activity.window
        return window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS != 0
                || window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0
    }

    fun getStatusHeight(context: Context): Int =
        com.ly.baselibrary.ui.keyboard.SoftInputBugFixedUtil.getStatusHeight(context)
}
