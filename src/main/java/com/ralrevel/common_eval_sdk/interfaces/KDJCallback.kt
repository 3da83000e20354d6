/*
 * Callback that reports either success or an error with a numeric code and message.
 */
package com.ralrevel.common_eval_sdk.interfaces

interface KDJCallback {
    fun success()
    fun error(code: Int, msg: String)
}
