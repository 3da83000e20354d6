package com.qualevel.facesignlibrary.core.util;

import android.app.NotificationManager;
import android.content.Context;

import com.qualevel.facesignlibrary.NIMManager;

/**
 * Notifications that the phone maker's push channels (mix push) put up for NIM messages.
 */
public class MixPushHelper {
    public static final String TAG = "mix_push";

    /** Removes the mix-push notifications of this type (0: messages) from the notification bar. */
    public void cleanMixPushNotifications(int type) {
        Context context = NIMManager.getContext();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(TAG, type);
    }
}
