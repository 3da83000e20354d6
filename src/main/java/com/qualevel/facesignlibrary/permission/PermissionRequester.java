/*
 * Binds one PermissionCallback to an Activity. requestPermissions asks only for the callback's
 * permissions that are not yet granted, or reports success at once when none are missing.
 * handlePermissionResult routes the system's answer back to the same callback.
 */
package com.qualevel.facesignlibrary.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * 权限请求者
 */
public class PermissionRequester {

    private PermissionCallback callback;

    private Activity activity;

    public PermissionRequester(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 请求权限
     */
    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getPermissions());
        // getDeniedPermissions returns null below API 23 and also when every permission is
        // granted, so both cases go to the granted branch.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtils.requestPermission(activity, deniedPermissions, callback.getRequestCode());
        } else {
            callback.onPermissionGranted();
        }
    }

    /**
     * 处理权限申请结果
     */
    public boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for any other request code, so the caller can pass the result on. An empty
        // grantResults array leaves granted true.
        if (requestCode == callback.getRequestCode()) {
            boolean granted = true;
            for (int result: grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                callback.onPermissionGranted();
            } else {
                callback.onPermissionDenied();
            }
            return true;
        }
        return false;
    }
}
