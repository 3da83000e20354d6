/*
 * Shared color helpers: fixed ARGB constants, resource color lookup, a hue-wheel palette, and bit
 * math that replaces alpha, builds grays, lightens or darkens colors and tests darkness. Colors
 * are packed ints with alpha in the top byte, then red, green and blue. The overloads of getColor
 * that take no Context read the Context stored by init, so init must run before they are used.
 */
package com.ly.baselibrary.util;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 颜色工具类
 */

public class ColorUtil {

    //主色
    public static final int MAIN = 0xff5084fe;
    public static final int MAIN_DEEP = 0xff0b38a3;
    //绿色
    public static final int GREEN=0xff55d13a;
    public static final int GREEN_DEEP=0xff19a500;
    //红色
    public static final int RED = 0xffff2222;
    //橙色
    public static final int ORANGE = 0xffefa63a;
    //灰色
    public static final int GRAY = 0xff9a9ca8;
    public static final int GRAY_DEEP = 0xff7a7d8c;
    //前景色
    public static final int LINE = 0xffdadce6;
    public static final int HINT = 0xffb8bccc;
    public static final int TEXT = 0xff444444;
    //背景色
    public static final int LIGHT_BG = 0xffffffff;
    public static final int DARK_BG = 0xff000000;
    //逻辑色
    public static final int LIGHT_TEXT = 0xddffffff;
    public static final int DARK_TEXT = 0xcc000000;


    private static Context context;
    //初始化
    public static void init(Context context) {
        // Kept in a static field and read by getColor(int) and getColor(int, float).
        ColorUtil.context = context;
    }

    private static final float HALF = 0.5f;
    private static final float SIXTH = 1.0f / 6.0f;
    private static final int A = 0xff000000;
    private static final int B = 0x000000ff;
    private static final int RGB = 0x00ffffff;
    private static final int G = 0x0000ff00;
    private static final int R = 0x00ff0000;
    private static final int GREEN_SHIFT = 8;
    private static final int RED_SHIFT = 16;
    private static final int ALPHA_SHIFT = 24;
    private static final int FF = 0xff;
    private static final int F = 0xf;
    public static final int ALPHA = 0x00000000;

    /**
     * 获取颜色
     */
    public static int getColor(Context context, @ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * 获取带透明度的颜色
     *
     * @param id 不带透明度的颜色
     */
    public static int getColor(Context context, @ColorRes int id, float alpha) {
        // The resource color's own alpha is replaced, not blended, by the given 0~1 alpha.
        return getAlphaColor(getColor(context, id), alpha);
    }
    /**
     * 获取颜色
     */
    public static int getColor(@ColorRes int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * 获取带透明度的颜色
     *
     * @param id 不带透明度的颜色
     */
    public static int getColor(@ColorRes int id, float alpha) {
        return getAlphaColor(getColor(context, id), alpha);
    }

    /**
     * 按色相环（0->360）取色，palette 取 0~1
     */
    public static int getColorPalette(float palette) {
        return getColorPalette(DARK_BG,palette);
    }

    public static int getColorPalette(int baseColor,float palette) {
        // Exactly 1 gives black. Values in [0,1) land in one of six bands of width 1/6. Example:
        // 1/12 gives palette/SIXTH = 0.5, sqrt = 0.707, and 0.707 * 255 truncates to 180, so the
        // result is full red plus green 0xb4, which is 0xffffb400.
        if(palette==1) {//返回黑色
            return DARK_BG;
        } else if(palette<SIXTH) {//红->黄
            return ((int)((float)Math.sqrt(palette/SIXTH)*FF)<<GREEN_SHIFT)+A+R;
        }
        // Subtracting one band width makes the next test measure the position inside the next
        // band.
        palette-=SIXTH;
        if(palette<SIXTH) {//黄->绿
            // Green stays full while red falls from 255 toward 0 along the same square-root curve.
            return ((int)((float)Math.sqrt(1-palette/SIXTH)*FF)<<RED_SHIFT)+A+G;
        }
        palette-=SIXTH;
        if(palette<SIXTH) {//绿->青
            return (int)((float)Math.sqrt(palette/SIXTH)*FF)+A+G;
        }
        palette-=SIXTH;
        if(palette<SIXTH) {//青->蓝
            return ((int)((float)Math.sqrt(1-palette/SIXTH)*FF)<<GREEN_SHIFT)+A+B;
        }
        palette-=SIXTH;
        if(palette<SIXTH) {//蓝->紫
            return ((int)((float)Math.sqrt(palette/SIXTH)*FF)<<RED_SHIFT)+A+B;
        }
        palette-=SIXTH;
        if(palette<SIXTH) {//紫->红
            return (int)((float)Math.sqrt(1-palette/SIXTH)*FF)+A+R;
        }
        // Inputs above 1 fall through every band and return black.
        return DARK_BG;
    }

    public static float getAlpha(int color) {
        // An unsigned shift keeps the top byte positive, so an alpha byte of 0xff gives 1.0.
        return (color>>>ALPHA_SHIFT)/(float)FF;
    }

    public static int getAlphaColor(int color, float alpha) {//不管原来有无透明度，都变成alpha
        // The alpha is truncated to 0~255. For example, 0.5 gives 127, so the result is 0x7f in
        // the top byte over the original RGB.
        return (((int)(alpha*FF))<<ALPHA_SHIFT)+(color&RGB);
    }

    /**
     * 返回灰色
     */
    public static int getGray(float r) {
        // The same 0~255 value goes into all three channels with alpha forced opaque. For example,
        // 0.5 gives 0xff7f7f7f.
        int i = (int) (r * FF);
        return (i << RED_SHIFT) + A + (i << GREEN_SHIFT) + i;
    }

    /**
     * 调整颜色明暗
     *
     * @param r 0~0.5 变暗，0.5~1 变亮
     */
    public static int getLightColor(int color, float r) {
        int nr, ng, nb;
        int i = (color & R) >> RED_SHIFT;
        int j = (color & G) >> GREEN_SHIFT;
        int k = (color & B);
        // Below half, each channel is scaled toward 0, so r=0 gives black. From half up, each
        // channel moves toward 255, so r=1 gives white. r=0.5 keeps the color unchanged, and the
        // result is always opaque.
        if (r < HALF) {
            float ratio = r / HALF;
            nr = (int) (i * ratio);
            ng = (int) (j * ratio);
            nb = (int) (k * ratio);
        } else {
            float ratio = (r - HALF) / HALF;
            nr = (int) (i + (FF - i) * ratio);
            ng = (int) (j + (FF - j) * ratio);
            nb = (int) (k + (FF - k) * ratio);
        }
        return (nr << RED_SHIFT) + A + (ng << GREEN_SHIFT) + nb;
    }

    /**
     * 判断是否为为暗色
     */
    public static boolean isDark(int color) {
        // Weighted brightness of RGB, ignoring alpha. White scores about 252.7 and is not dark;
        // anything under 192 counts as dark.
        return !(((color & R) >> RED_SHIFT) * 0.299 + ((color & G) >> GREEN_SHIFT) * 0.578 + (color & B) * 0.114
                >= 192);//算法不同，颜色阈值也会不同
    }

}
