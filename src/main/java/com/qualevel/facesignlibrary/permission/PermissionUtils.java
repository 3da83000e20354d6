/*
 * Static helpers for runtime permissions that treat any device below API 23 as holding every
 * permission. There, checkPermission returns true, requestPermission does nothing and
 * getDeniedPermissions returns null. From API 23 on, they call the context's checkSelfPermission
 * or the activity's requestPermissions.
 */
package com.qualevel.facesignlibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限工具类
 */
public class PermissionUtils {

    /**
     * 检查是否已授予权限
     */
    public static boolean checkPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限
     */
    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 获取未授权的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedList = new ArrayList<>();
            for (String permission: permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedList.add(permission);
                }
            }
            // When nothing is denied, this returns null rather than an empty array, so callers
            // must check for null.
            if (deniedList.size() > 0) {
                String[] deniedArray = new String[deniedList.size()];
                return deniedList.toArray(deniedArray);
            }
        }
        return null;
    }
}
