/*
 * Adapts a Kotlin lambda into a View.OnClickListener, passing each clicked view to it.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.view.View

class FunctionOnClickListener(private val function: (v: View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        function(v)
    }
}
