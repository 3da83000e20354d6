/*
 * Wraps android.util.Log and drops every call unless FLAG is true; null messages are logged as
 * empty strings, except in the throwable overload.
 */
package com.ralrevel.common_eval_sdk.util

import android.util.Log

internal object LogUtil {

    /**
     * Off by default, so nothing is logged until it is enabled.
     */
    internal var FLAG = false

    fun d(tag: String?, msg: String?) {
        if (FLAG) {
            Log.d(tag, msg ?: "")
        }
    }

    fun e(tag: String?, msg: String?) {
        if (FLAG) {
            Log.e(tag, msg ?: "")
        }
    }

    fun w(tag: String?, msg: String?) {
        if (FLAG) {
            Log.w(tag, msg ?: "")
        }
    }

    fun e(tag: String?, msg: String?, throwable: Throwable?) {
        if (FLAG) {
            Log.e(tag, msg, throwable)
        }
    }

    fun i(tag: String?, msg: String?) {
        if (FLAG) {
            Log.i(tag, msg ?: "")

        }
    }

}
