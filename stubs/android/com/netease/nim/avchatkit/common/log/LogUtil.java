// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.common.log;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
