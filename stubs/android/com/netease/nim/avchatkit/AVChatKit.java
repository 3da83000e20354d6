// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit;

import android.content.Context;
import com.netease.nim.avchatkit.config.AVChatOptions;

public class AVChatKit {
    private static Context context;
    private static AVChatOptions options;
    private static String account;

    public static void setContext(Context c) {
        context = c;
    }

    public static void init(AVChatOptions o) {
        options = o;
    }

    public static void setAccount(String a) {
        account = a;
    }

    public static String getAccount() {
        return account;
    }
}
