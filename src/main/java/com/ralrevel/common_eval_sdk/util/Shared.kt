/*
 * Holds a single private preferences file, opened lazily from the SDK context on first access.
 */
package com.ralrevel.common_eval_sdk.util

import android.content.Context
import android.content.SharedPreferences
import com.ralrevel.common_eval_sdk.KDJSdk

object Shared {

    val preferences: SharedPreferences by lazy {
        KDJSdk.instance.context.getSharedPreferences("common_eval_sdk_shared", Context.MODE_PRIVATE)
    }

}
