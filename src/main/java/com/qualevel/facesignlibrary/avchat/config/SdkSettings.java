package com.qualevel.facesignlibrary.avchat.config;

import android.content.Context;

/**
 * Private NIM server settings. None is set in this app, so the public servers with the app key are used.
 */
public class SdkSettings {
    private static final String FILE = "nim_sdk_settings";

    private SdkSettings() {
    }

    /** The private server's host, or "" for the public servers. */
    public static String getServerHost(Context context) {
        return context.getSharedPreferences(FILE, 0).getString("server_host", "");
    }
}
