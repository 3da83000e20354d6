package com.qualevel.facesignlibrary.kit.common.log;

import android.util.Log;

/**
 * Debug log of the kit screens, under one tag.
 */
public class DebugLog {
    private static final String TAG = "AVChatKit";

    private DebugLog() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
