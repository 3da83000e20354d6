/*
 * Gathers one-call system actions: a permission-gated phone call, network and GPS checks, the
 * clipboard, share sheets, notification settings and app build info. No method keeps state. Every
 * call works only on the Context or Activity passed in. Methods that start activities take an
 * Activity.
 */
package com.ly.baselibrary.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.ly.baselibrary.actor.async.Async;
import com.ly.baselibrary.entity.CallBack;

import java.io.File;

/**
 * 系统功能
 */
public class SysUtil {

    /**
     * 拨打电话：申请拨号权限，获得后稍等再拨出（让确认弹窗先关闭）
     */
    public static void callDelay(final Activity activity, final String phone) {
        PermissionUtil.request(activity, PermissionUtil.Permission.PHONE, new PermissionUtil.PermissionCallback() {
            @Override
            public void ok() {
                Async.delay(300, new CallBack() {
                    @Override
                    public void run() {
                        try {
                            // ACTION_CALL dials without a confirmation step and needs the phone
                            // permission, which is why it runs only from ok; a failure to start is
                            // logged, not thrown.
                            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                });
            }

            // A refused permission ends silently: nothing is dialled and the caller is not told.
            @Override
            public void error() {
            }
        });
    }

    /**
     * 是否联网
     */
    public static boolean isNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否打开了 GPS
     */
    public static boolean isGPS(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Puts the text on the clipboard as plain text under the label "text", replacing what was
     * there.
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 系统分享文本
     */
    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text == null ? "" : text);
        // createChooser shows the app picker every time instead of letting a default app take
        // over.
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 系统分享文件，经 FileProvider（authority：包名 + ".fileProvider"）授权给接收方读取
     */
    public static void shareFile(Activity activity, File file) {
        // getUriForFile throws if the file lies outside the paths the provider declares.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type == null ? "*/*" : type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this read grant, the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * 通知是否开启
     */
    public static boolean isNoticeEnable(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置
     */
    public static void toNoticeSetting(Activity activity) {
        Intent intent;
        // From Android 8 there is a per-app notification settings screen; older versions open the
        // app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }

    /**
     * 是否为可调试（debug）包
     */
    public static boolean isDebug(Context context) {
        // Reads the debuggable flag of the installed app.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Returns the targetSdkVersion that the installed app declares.
     */
    public static int getTargetVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * Returns an empty string if the package cannot be found.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
