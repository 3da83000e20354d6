/*
 * Converts dp to pixels by the screen density, rounding to the nearest whole pixel: 10 dp at
 * density 1.5 gives 15.
 */
package com.ly.baselibrary.util;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DensityUtil {
    /**
     * dp 转 px，四舍五入
     */
    public static int dp_px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
