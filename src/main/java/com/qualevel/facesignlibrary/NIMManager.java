package com.qualevel.facesignlibrary;

import android.content.Context;

/**
 * Sets up the face-sign library's NIM client when the app starts (App.onCreate).
 */
public class NIMManager {
    private static Context context;

    public static void initSDK(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
