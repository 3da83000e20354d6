/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into "null".
 */
package com.privetor.customcamera.util;

import android.util.Log;

public class LoggerUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
