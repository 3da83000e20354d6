// Stand-in for the Umeng push SDK (a push service that can't be had here): only the members this app calls.
package com.umeng.message;

import android.content.Context;
import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage message) {
    }
}
