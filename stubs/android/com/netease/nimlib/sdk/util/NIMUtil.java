// Stand-in for the NetEase NIM SDK's NIMUtil (not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class NIMUtil {
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null)
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
                if (info.pid == Process.myPid()) return context.getPackageName().equals(info.processName);
        return true;
    }
}
