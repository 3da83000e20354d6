package com.ralrevel.keyboards.utils

import android.content.Context

object DensityUtils {
    /**
     * dp to px, rounded to the nearest pixel.
     */
    fun dp2px(context: Context, dp: Float): Int = (context.resources.displayMetrics.density * dp + 0.5f).toInt()
}
