package com.qualevel.facesignlibrary.avchat.api;

import android.content.Context;

import com.qualevel.facesignlibrary.core.context.AppContextHolder;

/**
 * The face-sign library's side of the NIM call kit: its own NIM account (logged in by the order
 * screen) and one-to-one calls.
 */
public class AVChatKit {
    private AVChatKit() {
    }

    public static String getAccount() {
        return AppContextHolder.getAccount();
    }

    /** Calls the account one to one (avChatType: AVChatType value; source: where the call was placed). */
    public static void outgoingCall(Context context, String account, String displayName, int avChatType, int source) {
        com.netease.nim.avchatkit.AVChatKit.outgoingCall(context, account, displayName, avChatType, source);
    }
}
