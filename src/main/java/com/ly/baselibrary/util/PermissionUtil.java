/*
 * Runs Android runtime permission requests for an Activity, keeping the activity, callback,
 * permission list and help dialog in static fields so later calls can reach them. request works
 * out which permissions are missing and calls ok at once if none are. Otherwise it asks the system
 * with a fixed request code, and the host Activity must forward the result to
 * onRequestPermissionsResult, which then calls ok or error. When a permission can no longer be
 * prompted for, a dialog sends the user to the app's settings page and rechecks on return. Only
 * one request is tracked at a time; a new request replaces the stored callback and activity.
 */
package com.ly.baselibrary.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.content.PermissionChecker;

import com.ly.baselibrary.actor.result.ActivityResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0权限处理
 */
public class PermissionUtil {
    /**
     * Activity of the latest request that passed the entry checks; dialogs, rationale checks and
     * the settings launch all use it.
     */
    private static Activity activity;

    /**
     * The pending callback. It is set to null by the error paths, the successful settings return
     * and clearCallback.
     */
    private static PermissionCallback callback;

    /**
     * Full permission list of the latest request, reread by isPermissionOk after the user returns
     * from settings.
     */
    private static String[] permissions;

    /**
     * While this dialog is showing, new request calls are ignored.
     */
    private static AlertDialog alertDialog;

    /**
     * Shown in the help dialog's message. Only the enum overload sets it, so string-based requests
     * keep whatever name an earlier request left, starting from "必要".
     */
    private static String name = "必要";//权限名称，用于提示

    /**
     * Request code passed to requestPermissions; results carrying any other code are ignored.
     */
    private static final int PERMISSION_RESULT = 231904736;

    /**
     * 回调函数
     */
    public interface PermissionCallback {
        /**
         * 权限已经获取
         */
        void ok();

        /**
         * 权限获取失败
         */
        void error();
    }

    /**
     * 权限组合
     */
    public enum Permission {
        STORAGE,
        SELECT_IMG,
        RECORD,
        PHONE,
        LOCATION
    }

    /**
     * 权限集合
     */
    private static final String[] STORAGE = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    private static final String[] SELECT_IMG = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    };

    private static final String[] RECORD = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO"
    };

    private static final String[] PHONE = new String[]{
            "android.permission.CALL_PHONE"
    };

    private static final String[] LOCATION = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };

    /**
     * 请求系统权限
     *
     * @param permission 系统权限
     * @param callback   查询回调
     */
    public static void request(Activity act, Permission permission, PermissionCallback callback) {
        // Each case sets the dialog name before delegating to the String[] overload with the
        // matching permission group.
        switch (permission) {
            case STORAGE:
                name = "存储";
                request(act, STORAGE, callback);
                break;
            case SELECT_IMG:
                name = "文件或拍照";
                request(act, SELECT_IMG, callback);
                break;
            case RECORD:
                name = "录制";
                request(act, RECORD, callback);
                break;
            case PHONE:
                name = "拨打电话";
                request(act, PHONE, callback);
                break;
            case LOCATION:
                name = "定位";
                request(act, LOCATION, callback);
            default:
                break;
        }
    }

    /**
     * 请求系统权限
     *
     * @param permission 系统权限
     * @param callback   查询回调
     */
    public static void request(Activity act, Permission permission, final CallBack callback) {
        // Adapts a CallBack: ok runs it, and error is empty, so a denial gives the caller no
        // signal.
        request(act, permission, new PermissionCallback() {
            @Override
            public void ok() {
                callback.run();
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * 检查单一权限
     *
     * @param permission 系统权限
     * @param callback   查询回调
     */
    public static void request(Activity act, String permission, PermissionCallback callback) {
        request(act, new String[]{permission}, callback);
    }

    /**
     * 检查单一权限
     *
     * @param permission 系统权限
     * @param callback   查询回调
     */
    public static void request(Activity act, String permission, final CallBack callback) {
        request(act, new String[]{permission}, new PermissionCallback() {
            @Override
            public void ok() {
                callback.run();
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * 检查两个权限
     *
     * @param permission0 系统权限0
     * @param permission1 系统权限1
     * @param callback    查询回调
     */
    public static void request(Activity act, String permission0, String permission1, PermissionCallback callback) {
        request(act, new String[]{permission0, permission1}, callback);
    }

    /**
     * 检查多个权限
     *
     * @param permissions 系统权限数组
     * @param callback    查询回调
     */
    public static void request(Activity act, String[] permissions, final CallBack callback) {
        request(act, permissions, new PermissionCallback() {
            @Override
            public void ok() {
                callback.run();
            }

            @Override
            public void error() {
            }
        });
    }

    /**
     * 检查多个权限
     *
     * @param permissions 系统权限数组
     * @param callback    查询回调
     */
    public static void request(Activity act, String[] permissions, PermissionCallback callback) {
        // Below API 23 permissions are granted at install time, so ok fires at once without any
        // checks.
        if (Build.VERSION.SDK_INT < 23) {
            callback.ok();
        } else if (act != null && (alertDialog == null || !alertDialog.isShowing())) {
            activity = act;
            PermissionUtil.callback = callback;
            PermissionUtil.permissions = permissions;
            List<String> permissionsList = new ArrayList<>();
            // Activity.checkSelfPermission reports the runtime grant, while PermissionChecker also
            // reports an app-op denial, which this code answers with the help dialog instead of a
            // system prompt.
            if (SysUtil.getTargetVersion(act) >= 23) {//targetSdkVersion >= 23 需要使用另一套判定方法
                // 结合 Activity.checkSelfPermission 与 PermissionChecker.checkSelfPermission 判定
                for (String permission : permissions) {
                    if (act.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                        permissionsList.add(permission);
                    }
                }
                // The second pass runs only when every permission looked granted, to catch app-op
                // denials; a plain denial found here is added and requested normally.
                if (permissionsList.isEmpty()) {//已全部授权，再次判定看是否有禁止提醒的情况
                    for (String permission : permissions) {
                        switch (PermissionChecker.checkSelfPermission(act, permission)) {
                            default:
                                break;
                            case PermissionChecker.PERMISSION_DENIED:
                                permissionsList.add(permission);
                                break;
                            // The request ends with the help dialog, and the callback is left
                            // waiting for the dialog to be cancelled or for the settings return.
                            case PermissionChecker.PERMISSION_DENIED_APP_OP://禁止提醒
                                permissionsList.add(permission);
                                showMissPermissionDialog();
                                return;
                        }
                    }
                }
            } else {//targetSdkVersion < 23
                // For a target SDK below 23, only PermissionChecker is consulted.
                for (String permission : permissions) {
                    switch (PermissionChecker.checkSelfPermission(act, permission)) {
                        default:
                            break;
                        case PermissionChecker.PERMISSION_DENIED:
                            permissionsList.add(permission);
                            break;
                        case PermissionChecker.PERMISSION_DENIED_APP_OP://禁止提醒
                            permissionsList.add(permission);
                            showMissPermissionDialog();
                            return;
                    }

                }
            }
            if (permissionsList.isEmpty()) {//全部权限都已获取, 不再检测权限
                callback.ok();
            } else {//申请权限
                // Only the missing subset is requested, so the result arrays cover just these
                // permissions.
                act.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), PERMISSION_RESULT);
            }
        }
    }

    /**
     * 权限请求结果，在回调函数中调用
     * 调用 onRequestPermissionsResult(requestCode, permissions, grantResults, true)
     *
     * @param requestCode  requestCode
     * @param permissions  申请权限数组
     * @param grantResults 申请权限结果组
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onRequestPermissionsResult(requestCode, permissions, grantResults, true);
    }

    /**
     * 权限请求结果，在回调函数中调用该方法，会自动执行 callback 回调函数
     *
     * @param requestCode    requestCode
     * @param permissions    申请权限数组
     * @param grantResults   申请权限结果组
     * @param shouldShowMiss 是否显示弹窗
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean shouldShowMiss) {
        if (requestCode == PERMISSION_RESULT) {
            // The first denied entry ends handling. An empty grantResults array skips the loop and
            // reaches ok.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // Below API 23 a denial returns without calling either callback.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // After a denial, a false rationale means the system will no longer
                        // prompt, so the settings dialog is shown instead. Otherwise error fires
                        // once and the state is cleared.
                        if (shouldShowMiss && !activity.shouldShowRequestPermissionRationale(permissions[i])) {//拒绝并勾选了禁止提醒
                            showMissPermissionDialog();//显示提示
                        } else {
                            if (callback != null) {
                                callback.error();
                                callback = null;
                                alertDialog = null;
                            }
                        }
                    }
                    return;
                }
            }
            // Reached only when every returned result is granted.
            if (callback != null) {
                callback.ok();
            }
        }
    }

    /**
     * 显示权限不足弹窗
     */
    private static void showMissPermissionDialog() {
        // Any earlier dialog is cancelled before a new one replaces the reference.
        if (alertDialog != null) {
            try {
                alertDialog.cancel();
            } catch (Exception e) {
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("帮助");
        builder.setMessage("当前应用缺少" + name + "权限。\n请点击 \"设置\"-\"权限\" 打开所需权限。\n点击两次后退按钮即可返回。");

        // The listener is left null here and set on the button after show. A listener given to the
        // builder dismisses the dialog on click, whereas one set on the button keeps it open while
        // the user visits settings.
        builder.setPositiveButton("设置", null);
        // Cancel rather than dismiss, so the cancel listener reports error.
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            alertDialog.cancel();
                        } catch (Exception e) {
                        }
                    }
                });
        // A back press or the negative button reports error, then clears the callback and dialog
        // so later request calls are accepted again.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.error();
                    callback = null;
                    alertDialog = null;
                }
            }
        });

        alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only after show has built the dialog.
        Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setTextColor(0xFF5084FE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAppSettings();
            }
        });
    }

    /**
     * 是否全部授权
     */
    private static boolean isPermissionOk() {
        // Returns true for an empty list, and also below API 23, where the loop checks nothing.
        boolean isOk = true;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Uses the same two-step test as request: the runtime grant first, then the app-op
                // state.
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    isOk = false;
                    break;
                } else {
                    switch (PermissionChecker.checkSelfPermission(activity, permission)) {
                        default:
                            break;
                        case PermissionChecker.PERMISSION_DENIED:
                        case PermissionChecker.PERMISSION_DENIED_APP_OP:
                            isOk = false;
                            break;
                    }
                    if (!isOk) {
                        break;
                    }
                }
            }
        }
        return isOk;
    }

    /**
     * 清除回调
     */
    public static void clearCallback() {
        // Drops the pending callback and the dialog reference without dismissing the dialog, so a
        // later result or cancel reaches no callback.
        callback = null;
        alertDialog = null;
    }

    /**
     * 启动应用的设置
     */
    private static void startAppSettings() {
        try {
            // Opens this app's details page in system settings; ActivityResult's listener fires
            // when the user comes back.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            ActivityResult.startActivityForCallback(activity, intent, new ActivityResult.OnActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Succeeds only if every stored permission now passes and the dialog is still
                    // tracked. The callback is copied and cleared before ok, so a request made
                    // inside ok starts from a clean state; if something is still missing, the
                    // dialog stays up.
                    if (isPermissionOk() && alertDialog != null) {
                        try {
                            alertDialog.dismiss();
                            PermissionCallback cb = callback;
                            callback = null;
                            alertDialog = null;
                            if (cb != null) {
                                cb.ok();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 无参数回调
     */
    public interface CallBack {
        /**
         * Used by the overloads that only report success; their error handlers are empty.
         */
        void run();
    }
}
