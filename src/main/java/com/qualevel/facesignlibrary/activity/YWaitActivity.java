/*
 * Runs the waiting screen for a face-sign order: it joins or leaves the queue, polls the queue
 * status and starts a video call to the assigned signer. initData stores the order and face-view
 * numbers, sets up location permission requests and calls initViews. initViews either shows the
 * start-sign button directly for queueState 5 or joins the queue at once. While the screen is
 * resumed, a handler runs fetchLineInfo every 15 seconds and updateQueueInfo switches the buttons
 * by the server's isSign flag until onStop cancels the polling. The start button's text decides
 * whether a tap joins the queue or starts signing, and a successful start places an outgoing video
 * call and closes the screen.
 */
package com.qualevel.facesignlibrary.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.avchat.api.AVChatKit;
import com.qualevel.facesignlibrary.avchat.config.UserInfoHelper;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.SignWaitBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.LocationUtils;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 排队面签
 */
public class YWaitActivity extends BaseActivity implements View.OnClickListener, PermissionCallback {

    private TextView titleView;
    private ImageView ivBack;
    private TextView menuView;
    private TextView signStartButton;
    private TextView queueCancelView;
    private TextView waitTimeView;
    private TextView queueCountView;
    private TextView signerCountView;
    private TextView queueTimeView;
    private TextView locationView;
    private String orderNumber;
    private String faceviewNumber;

    private PermissionRequester permissionHelper;
    private String[] permissions;
    private Handler handler;
    /**
     * Schedules its next run before fetching, so runs stay 15 seconds apart no matter how long a
     * request takes; the chain stops only when onStop clears the handler.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {

            handler.postDelayed(this, 15 * 1000);//间隔15秒
            fetchLineInfo();
        }

    };
    /**
     * Signer account returned by start/sign and used as the call target.
     */
    private String account;
    /**
     * Read from the intent with a default of 0; only the value 5 is tested, in initViews.
     */
    private int queueState;


    /**
     * 取消排队
     */
    private void cancelQueue() {
        // After a successful cancel, the start button is relabelled so that the next tap calls
        // joinQueue again, and the cancel link is hidden.
        onLoadingChanged(false);
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("faceviewNumber", faceviewNumber);
        HttpService.create().<String>post("unreserve/queue/cancel", (Object) params).subscribe(new BaseObserver<String>() {

            @Override
            public void onSuccess(String str) {
                L.d(str);
                hideLoading();
                signStartButton.setText("开始排队");
                queueCancelView.setVisibility(View.GONE);
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }

    /**
     * 获取排队状态
     */
    private void fetchLineInfo() {
        // Used both by the polling runnable and by the menu tap. Any error finishes the activity,
        // so a single failed poll ends the waiting screen.
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("faceviewNumber", faceviewNumber);
        HttpService.create().<SignWaitBean>post("unreserve/v1.2/get/line/info", (Object) params).subscribe(new BaseObserver<SignWaitBean>() {

            @Override
            public void onSuccess(SignWaitBean lineInfo) {
                L.d(lineInfo.toString());
                updateQueueInfo(lineInfo);
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                finish();
            }
        });
    }


    /**
     * 排队
     */
    private void joinQueue() {
        // On success, relabels the start button so that a tap calls startSign, and shows the
        // cancel link.
        onLoadingChanged(false);
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("faceviewNumber", faceviewNumber);
        HttpService.create().<String>post("sdk/queue/in", (Object) params).subscribe(new BaseObserver<String>() {

            @Override
            public void onSuccess(String str) {
                L.d(str);
                hideLoading();
                signStartButton.setText("开始面签");
                signStartButton.setVisibility(View.VISIBLE);
                queueCancelView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }


    /**
     * 开始面签
     */
    private void startSign() {
        // Status "0", "1" and "2" only show a message and leave the screen as it is. Any other
        // status must carry a non-empty account, which becomes the target of a video call, after
        // which the screen finishes.
        onLoadingChanged(false);
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("faceviewNumber", faceviewNumber);
        HttpService.create().<JsonObject>post("unreserve/v1.2/start/sign", (Object) params).subscribe(new BaseObserver<JsonObject>() {

            @Override
            public void onSuccess(JsonObject jsonObject) {
                L.d(jsonObject.toString());
                hideLoading();
                String status = jsonObject.get("status").getAsString();
                if (status.equals("0")) {
                    T.s(getString(R.string.had_queue_order));
                } else if (status.equals("1")) {
                    T.s(getString(R.string.had_other_queue));
                } else if (status.equals("2")) {
                    T.s(getString(R.string.no_signer));
                } else {
                    account = jsonObject.get("account").getAsString();
                    if (TextUtils.isEmpty(account)) {
                        T.s("未获取到面签员ID，请重新开始面签");
                        return;
                    }
                    AVChatKit.outgoingCall(YWaitActivity.this, account, UserInfoHelper.getUserDisplayName(account), AVChatType.VIDEO.getValue(), 1);
                    finish();
                }
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(YWaitActivity.this,e.getMessage());
                hideLoading();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.sdk_wait_layout;
    }

    /**
     * Runs from initData. For any queueState other than 5 it calls joinQueue at once, so opening
     * the screen joins the queue without a tap.
     */
    public void initViews() {
        ivBack = findViewById(R.id.sdk_iv_back);
        titleView = findViewById(R.id.sdk_tv_title);
        menuView = findViewById(R.id.sdk_tv_menu);
        queueCountView = findViewById(R.id.sdk_queue_count);
        waitTimeView = findViewById(R.id.sdk_wait_time);
        signerCountView = findViewById(R.id.sdk_signer_count);
        queueTimeView = findViewById(R.id.sdk_queue_time);
        locationView = findViewById(R.id.sdk_location);
        signStartButton = findViewById(R.id.sdk_sign_start);
        queueCancelView = findViewById(R.id.sdk_queue_cancel);
        menuView.setVisibility(View.VISIBLE);
        titleView.setText("排队面签");
        if (queueState == 5) {
            //状态5：可直接开始面签
            queueCancelView.setVisibility(View.VISIBLE);
            signStartButton.setText("开始面签");
            signStartButton.setVisibility(View.VISIBLE);
        } else {
            queueCancelView.setVisibility(View.GONE);
            signStartButton.setText("开始排队");
            signStartButton.setVisibility(View.VISIBLE);
            joinQueue();
        }
        ivBack.setOnClickListener(this);
        menuView.setOnClickListener(this);
        signStartButton.setOnClickListener(this);
        queueCancelView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button text doubles as state: the label set by initViews, joinQueue, cancelQueue or
        // updateQueueInfo chooses the request, and any other text does nothing.
        if (v.getId() == R.id.sdk_sign_start) {
            if (signStartButton.getText().equals("开始面签")) {
                startSign();
            } else if (signStartButton.getText().equals("开始排队")) {
                joinQueue();
            }
        }
        if (v.getId() == R.id.sdk_queue_cancel) {
            cancelQueue();
        }
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        }
        // Refreshes the queue info and runs a new location lookup without waiting for the next
        // poll.
        if (v.getId() == R.id.sdk_tv_menu) {
            fetchLineInfo();
            LocationUtils.getInstance(this).setLocationCallback(locationCallback).starLocation();
        }
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that the permission helper handles stop here; all others go to the default
        // handling.
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            //权限申请结果已处理
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates the handler on the first resume and posts the runnable right away, so the first
        // fetch does not wait 15 seconds.
        if (handler != null) {
            handler.post(pollRunnable);
        } else {
            handler = new Handler();
            handler.post(pollRunnable);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Permissions are requested on every start; a grant leads to onPermissionGranted, which
        // starts a location lookup.
        permissionHelper.requestPermissions();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            // Removing every callback breaks the poll chain while the screen is stopped; onResume
            // starts it again.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 请求权限失败
     */
    @Override
    public void onPermissionDenied() {
        // Only a message is shown on denial, so no location lookup starts and the location view
        // keeps its current text.
        T.s("定位权限授予失败，请至权限设置中开启");
    }

    /**
     * 请求的权限
     */
    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionGranted() {
        LocationUtils.getInstance(this).setLocationCallback(locationCallback).starLocation();

    }

    /**
     * 获取权限请求码
     *
     * @return 请求码
     */
    @Override
    public int getRequestCode() {
        // Request code supplied to the permission helper through the PermissionCallback interface.
        return 40010;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // The extras "orderNumber" and "fvNumber" are also saved to SPUtils, under the keys
        // "orderNumber" and "fvNumber".
        orderNumber = getIntent().getStringExtra("orderNumber");
        faceviewNumber = getIntent().getStringExtra("fvNumber");
        queueState = getIntent().getIntExtra("queueState", 0);
        SPUtils.put(this, "orderNumber", orderNumber);
        SPUtils.put(this, "fvNumber", faceviewNumber);
        // 初始化权限帮助类
        permissionHelper = new PermissionRequester(this, this);
        // 设置需要申请的权限
        permissions = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
        initViews();
    }


    /**
     * Hides loading, then shows the address, or shows a failure dialog when the address is empty.
     */
    private LocationUtils.LocationCallback locationCallback = new LocationUtils.LocationCallback() {

        @Override
        public void callback(double latitude, double longitude, String address) {
            hideLoading();
            if (!TextUtils.isEmpty(address)) {
                locationView.setText(address);
            } else {
                LocationUtils.showFailedDialog(YWaitActivity.this);
            }
        }
    };

    /**
     * Fills the counts and times from the poll result and appends units. When isSign is "1", the
     * start button reads "开始面签" and is shown; otherwise it is hidden. The cancel link is shown in
     * both cases.
     */
    private void updateQueueInfo(SignWaitBean lineInfo) {
        queueCountView.setText(lineInfo.getQueueNumber());
        waitTimeView.setText(lineInfo.getExpertWaitTime() + "分钟");
        signerCountView.setText(lineInfo.getOperatorNumber() + "人");
        queueTimeView.setText(lineInfo.getQueueTime() + "分钟");
        if (lineInfo.getIsSign().equals("1")) {
            signStartButton.setText("开始面签");
            signStartButton.setVisibility(View.VISIBLE);
            queueCancelView.setVisibility(View.VISIBLE);
        } else {
            queueCancelView.setVisibility(View.VISIBLE);
            signStartButton.setVisibility(View.GONE);
        }
    }
}
