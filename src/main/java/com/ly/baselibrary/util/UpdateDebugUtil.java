package com.ly.baselibrary.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ly.baselibrary.model.SysModel;

/**
 * 测试包更新检查
 */
public class UpdateDebugUtil {

    /**
     * Compares the installed build with the one recorded at the last check (SysModel) and, when a
     * new test build was installed since then, says so once. The first check only records.
     */
    public static void test(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
            long lastCode = SysModel.INSTANCE.getLastVersionCode();
            if (code != lastCode) {
                if (lastCode != 0) {
                    ToastUtil.show("测试包已更新：" + SysModel.INSTANCE.getLastVersionName() + " → " + info.versionName);
                }
                SysModel.INSTANCE.setLastVersionCode(code);
                SysModel.INSTANCE.setLastVersionName(info.versionName == null ? "" : info.versionName);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
