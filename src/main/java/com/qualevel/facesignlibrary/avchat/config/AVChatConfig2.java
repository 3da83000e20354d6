package com.qualevel.facesignlibrary.avchat.config;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.avchat.model.AVChatServerAddresses;

/**
 * Call servers of a private deployment.
 */
public class AVChatConfig2 {
    private AVChatConfig2() {
    }

    /** The private servers when a private host is set (SdkSettings), else null: the public ones. */
    public static AVChatServerAddresses getServerAddresses(Context context) {
        String host = SdkSettings.getServerHost(context);
        if (TextUtils.isEmpty(host)) return null;
        AVChatServerAddresses addresses = new AVChatServerAddresses();
        addresses.roomServer = host;
        return addresses;
    }
}
