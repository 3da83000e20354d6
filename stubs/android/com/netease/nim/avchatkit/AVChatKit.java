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

    /**
     * Places a one-to-one call. It needs the NetEase media service, which can't be had here: the
     * call fails at once and the user is told so.
     */
    public static void outgoingCall(final Context context, String account, String displayName, int callType, int source) {
        new com.netease.nim.avchatkit.controll.AVChatController(context, null).doCalling(account,
                callType == 1 ? com.netease.nimlib.sdk.avchat.constant.AVChatType.AUDIO : com.netease.nimlib.sdk.avchat.constant.AVChatType.VIDEO,
                new com.netease.nim.avchatkit.module.AVChatControllerCallback<com.netease.nimlib.sdk.avchat.model.AVChatData>() {
                    @Override
                    public void onSuccess(com.netease.nimlib.sdk.avchat.model.AVChatData data) {
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        android.widget.Toast.makeText(context, "无法呼叫" + (displayName == null ? account : displayName) + "：" + errorMsg, android.widget.Toast.LENGTH_SHORT).show();
                    }
                }, null, true);
    }
}
