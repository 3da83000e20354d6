/*
 * Gates the face capture flow on a liveness license. At start a background thread fetches a
 * license over the network and posts the outcome to a handler, which shows either the connect or
 * the reconnect action. Connect finishes with RESULT_OK once camera permission is held, otherwise
 * it requests the permission. Reconnect repeats the license fetch, and the delete icon closes the
 * screen. The permission requester reads its list through getPermissions, which is filled in only
 * when connect needs it.
 */
package com.qualevel.facesignlibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.util.ConUtil;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.permission.PermissionUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.lang.ref.WeakReference;

public class YWFaceNoticeActivity extends BaseActivity implements View.OnClickListener, PermissionCallback {

    protected ImageView deleteImage;
    protected TextView connectText;
    protected TextView reconnectText;

    /**
     * Stays null until connect is tapped without camera permission. getPermissions returns this
     * array, so it must be assigned before requestPermissions runs.
     */
    private String[] permissions;
    private PermissionRequester permissionHelper;

    private NoticeHandler handler;
    private String uuid;

    /**
     * Network work runs off the main thread. The result comes back as message 1 when
     * checkCachedLicense is positive and as message 2 otherwise, and NoticeHandler then calls
     * hideLoading.
     */
    private void requestLicense() {
        onLoadingChanged(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(YWFaceNoticeActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(YWFaceNoticeActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense() > 0)
                    handler.sendEmptyMessage(1);
                else
                    handler.sendEmptyMessage(2);
            }
        }).start();
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_face_notice_layout;
    }

    public void initViews() {
        deleteImage = findViewById(R.id.sdk_img_delete);
        connectText = findViewById(R.id.sdk_connect);
        reconnectText = findViewById(R.id.sdk_reconnect);
        deleteImage.setOnClickListener(this);
        connectText.setOnClickListener(this);
        reconnectText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The ids differ, so at most one of the three independent checks matches per click.
        if (v.getId() == R.id.sdk_img_delete) {
            finish();
        }
        if(v.getId() == R.id.sdk_connect){
            if(PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)){
                Intent intent = new Intent();
                // The intent carries no extras, so the caller only sees RESULT_OK.
                setResult(Activity.RESULT_OK,intent);
                finish();
            } else {
                permissions = new String[]{Manifest.permission.CAMERA};
                permissionHelper.requestPermissions();
            }
        }
        if (v.getId() == R.id.sdk_reconnect) {
            requestLicense();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The requester gets first claim on every permission result. Results it does not consume
        // fall through to the default handling.
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // uuid and handler are set before requestLicense because the worker thread reads both.
        uuid = ConUtil.getUUIDString(this);
        handler = new NoticeHandler(this);
        permissionHelper = new PermissionRequester(this, this);
        initViews();
        requestLicense();
    }

    /**
     * Denying changes nothing on this screen. Connect checks the permission again on its next tap.
     */
    @Override
    public void onPermissionDenied() {
    }

    @Override
    public int getRequestCode() {
        // Fixed request code supplied to the permission requester.
        return 30010;
    }

    @Override
    public void onPermissionGranted() {
    }

    /**
     * Static, with a weak activity reference, so a pending license message does not keep a
     * finished activity alive; messages arriving after collection are dropped. Built without a
     * looper argument, it binds to the looper of the thread that constructs it.
     */
    private static class NoticeHandler extends Handler {
        private WeakReference<Activity> activityRef;

        public NoticeHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            YWFaceNoticeActivity activity = (YWFaceNoticeActivity) activityRef.get();
            if (activity == null) {
                return;
            }
            activity.hideLoading();
            // Message 1 means a license is available, so connect is offered. Message 2 offers
            // reconnect instead and shows a long toast.
            if (msg.what == 1) {
                activity.connectText.setVisibility(View.VISIBLE);
                activity.reconnectText.setVisibility(View.GONE);
            }
            if (msg.what == 2) {
                activity.connectText.setVisibility(View.GONE);
                activity.reconnectText.setVisibility(View.VISIBLE);
                T.l("联网授权失败，请检查网络或咨询服务商");
            }
        }
    }

}
