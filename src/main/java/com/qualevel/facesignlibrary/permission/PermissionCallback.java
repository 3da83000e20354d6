package com.qualevel.facesignlibrary.permission;

/**
 * 权限回调
 */
public interface PermissionCallback {
    /**
     * 获取请求码
     */
    int getRequestCode();

    /**
     * 获取权限
     */
    String[] getPermissions();

    /**
     * 权限授予
     */
    void onPermissionGranted();

    /**
     * 权限拒绝
     */
    void onPermissionDenied();
}
