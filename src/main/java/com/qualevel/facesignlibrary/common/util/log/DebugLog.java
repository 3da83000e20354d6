package com.qualevel.facesignlibrary.common.util.log;

import android.util.Log;

/**
 * Debug log of the robot sign screen.
 */
public class DebugLog {
    private DebugLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
