/*
 * Opens this app's system details settings page and copies plain text to the clipboard. Given a
 * callback, the settings launch goes through ResultUtil: true comes with the returned intent,
 * false on cancel. Without a callback, it uses startActivity. Exceptions from building or
 * launching the intent are printed and swallowed.
 */
package com.ralrevel.common_eval_sdk.util

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SystemUtil {


    fun startAppSettings(context: Context, result: ((success: Boolean, intent: Intent?) -> Unit)? = null) {
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: scheme plus the package name selects this app's own details page.
            intent.data = Uri.parse("package:${context.packageName}")
            if (result != null) {
                // If the context is not a FragmentActivity, ResultUtil only logs a warning, so
                // this callback never fires.
                ResultUtil.with(context, intent).result {
                    result.invoke(true, it)
                }.cancel {
                    result.invoke(false, null)
                }.start()
            } else {
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun copyToClipboard(context: Context, text: String) {
        @Suppress("DEPRECATION")
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The deprecated setText replaces the clipboard contents with plain text.
        clipboardManager.setText(text)
    }


}
