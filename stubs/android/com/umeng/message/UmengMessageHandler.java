// Stand-in for the Umeng push SDK (a push service that can't be had here): only the members this app calls.
package com.umeng.message;

import android.app.Notification;
import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public Notification getNotification(Context context, UMessage message) {
        return new Notification.Builder(context).setContentTitle(message.title).setContentText(message.text).build();
    }
}
