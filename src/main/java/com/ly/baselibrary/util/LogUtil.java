package com.ly.baselibrary.util;

import android.util.Log;

/**
 * Logcat under one tag. Values are logged with String.valueOf, so null prints "null".
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    /**
     * Logcat cuts one entry at about 4000 characters.
     */
    private static final int MAX = 3000;

    public static void d(Object o) {
        Log.d(TAG, String.valueOf(o));
    }

    /**
     * A Throwable is logged with its stack trace.
     */
    public static void e(Object o) {
        if (o instanceof Throwable) {
            Log.e(TAG, "", (Throwable) o);
        } else {
            Log.e(TAG, String.valueOf(o));
        }
    }

    /**
     * 完整打印长文本，分段输出
     */
    public static void df(String s) {
        if (s == null) {
            d(null);
            return;
        }
        for (int i = 0; i < s.length(); i += MAX) {
            Log.d(TAG, s.substring(i, Math.min(s.length(), i + MAX)));
        }
    }

    /**
     * 格式化打印Json文本
     */
    public static void dJson(String json) {
        df(StringUtil.formatJson(json));
    }
}
