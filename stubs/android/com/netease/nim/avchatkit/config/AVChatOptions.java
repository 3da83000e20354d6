// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.config;

import android.content.Context;

public class AVChatOptions {
    public void logout(Context context) {
    }
}
