package com.ralrevel.common_eval_sdk.util

import android.content.Context
import android.net.ConnectivityManager

object NetUtils {
    /**
     * Whether the active connection is the mobile network (which may cost the user data fees).
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun isMobile(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_MOBILE
    }
}
