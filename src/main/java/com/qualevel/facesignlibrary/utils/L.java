package com.qualevel.facesignlibrary.utils;

import android.util.Log;

/**
 * Log helpers. The tag without an explicit one is the current screen's (BaseActivity sets it).
 */
public class L {
    private static String tag = "面签sdk";

    private L() {
    }

    public static void setTag(String t) {
        tag = t;
    }

    public static void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String t, String msg) {
        Log.d(t, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String t, String msg) {
        Log.e(t, String.valueOf(msg));
    }
}
