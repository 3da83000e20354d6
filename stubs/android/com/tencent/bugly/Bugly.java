// Stand-in for the Bugly crash-reporting SDK (a reporting service that can't be had here): only the members this app calls.
package com.tencent.bugly;

import android.content.Context;

public class Bugly {
    public static void init(Context context, String appId, boolean isDebug) {
    }
}
