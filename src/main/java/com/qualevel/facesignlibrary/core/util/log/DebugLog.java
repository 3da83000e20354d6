package com.qualevel.facesignlibrary.core.util.log;

import android.util.Log;

/**
 * Debug log of the call screens.
 */
public class DebugLog {
    private DebugLog() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
