/*
 * Runs a video call screen that either rings for an incoming call or joins a multi-member RTC room
 * through NIM's AVChatManager, and reports each stage to an HTTP backend. launch sets a static
 * guard and starts the activity. onCreate reads the extras, asks for permissions, registers
 * observers and builds the UI; answering or an outgoing start calls startRtc, and the join outcome
 * returns through rtcCallback to onJoinSuccess or onJoinFailed. The local camera goes to a small
 * overlay and the latest joining member to the large view. roomLeft and roomMembers are shared by
 * the teardown path, the callbacks and the snapshot-on-message feature, and location is fetched
 * only after permissions are granted.
 */
package com.qualevel.facesignlibrary.avchat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.core.call.CallSession;
import com.qualevel.facesignlibrary.core.util.MixPushHelper;
import com.qualevel.facesignlibrary.core.util.SignTimeUtils;
import com.qualevel.facesignlibrary.core.util.log.DebugLog;
import com.qualevel.facesignlibrary.avchat.api.AVChatKit;
import com.qualevel.facesignlibrary.avchat.api.AVChatSoundPlayer;
import com.qualevel.facesignlibrary.avchat.api.TeamAVChatProfile;
import com.qualevel.facesignlibrary.avchat.base.UI;
import com.qualevel.facesignlibrary.avchat.callback.AVChatStateCallback;
import com.qualevel.facesignlibrary.avchat.config.AVChatConfig;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.LocationUtils;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.utils.TextUtils;
import com.qualevel.facesignlibrary.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多人音视频界面
 */
public class TeamAVChatActivity extends UI implements PermissionCallback {

    /**
     * Log tag for DebugLog and Log calls. BUSINESS_CODE below is sent only by reportCompletion,
     * and AUTO_FINISH_DELAY (25,000 ms) bounds how long the incoming screen rings.
     */
    private static final String TAG = "TeamAVChat";
    // constant 业务类型编码
    private static final String BUSINESS_CODE = "01";

    // constant
    private static final int AUTO_FINISH_DELAY = 25 * 1000;  //来电25秒无应答自动挂断

    // status
    private boolean roomLeft;
    /**
     * True opens the answer/reject screen and delays startRtc until the user answers; false makes
     * setupCallUi go straight to the call screen and startRtc.
     */
    private boolean receivedCall;
    /**
     * Counts seconds since the channel was joined, advanced once per tick by timerRunnable and
     * never reset within one activity instance.
     */
    private long elapsedSeconds;
    private String roomId; // 多人房间ID
    private CallSession callSession;
    /**
     * Taken from the joinRoom2 success data; in this class it is only logged.
     */
    private long chatId;

    private ArrayList<String> accounts;
    /**
     * Filled by onUserJoined2 and trimmed by onUserLeft. messageObserver takes a snapshot only
     * when a custom message comes from an account in this set, so requests from accounts that
     * never joined are ignored.
     */
    private final Set<String> roomMembers = new HashSet<>(); // 当前在房间中的对方账号
    private String teamName;
    private String signerAccount;
    private String businessAccount;

    // extra
    private String faceviewNumber;
    private String orderNumber;
    /**
     * Sender of the latest accepted snapshot request, read by onTakeSnapshotResult when a result
     * arrives. If a second request comes before the first result, that result also goes to the
     * newer sender.
     */
    private String snapshotAccount;
    private String extra;

    //permission
    private PermissionRequester permissionHelper;
    /**
     * Returned by getPermissions, so it is filled before permissionHelper is asked to request.
     */
    private String[] permissions;

    // handler
    private Handler uiHandler;
    private Handler timerHandler;

    /**
     * Created lazily by startTimeout and reused, so cancelTimeout removes the same instance from
     * uiHandler.
     */
    private Runnable timeoutRunnable;

    // video

    private AVChatSurfaceViewRenderer largeRenderer;
    /**
     * largeRenderer shows the remote member and smallRenderer the local camera. Both are created
     * in initFields and moved into their layouts whenever a render is bound.
     */
    private AVChatSurfaceViewRenderer smallRenderer;
    /**
     * Null until startRtc. The switch button is wired in showCallingUi just before startRtc runs,
     * so its clicks find the capturer set.
     */
    private AVChatCameraCapturer cameraCapturer;

    // ui
    private View signerInfoView;
    private View signInfoView;
    private View surfaceContainer;
    private View bottomControlView;

    private TextView callTipView;
    private TextView orderNumberView;
    private TextView signerNameView;
    private TextView signTimeView;
    private TextView signAddressView;
    private TextView timeView;

    private LinearLayout largePreviewLayout;
    private LinearLayout smallPreviewLayout;
    private LinearLayout answerLayout;
    private LinearLayout switchLayout;

    private ImageView answerButton;
    private ImageView hangupButton;
    private ImageView switchButton;
    private ImageView networkStatusView;

    private View bottomBackground;


    /**
     * Each flag records that muteLocalMedia itself muted that stream, so unmuteLocalMedia restores
     * only those streams. A stream that was already muted before onPause stays muted after
     * onResume.
     */
    private boolean videoMutedByApp = false;
    private boolean audioMutedByApp = false;

    // state
    private boolean wasPaused = false;

    // 静态启动接口
    public static void launch(Context context, boolean receivedCall, String roomId, ArrayList<String> accounts, String extra) {
        // Clearing the guard lets onCreate proceed. onDestroy sets it back, so an instance created
        // without a preceding launch call finishes at once.
        sInvalidLaunch = false;
        Intent intent = new Intent();
        // NEW_TASK allows starting from a non-activity Context. SINGLE_TOP reuses this screen if
        // it is already on top instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setClass(context, TeamAVChatActivity.class);
        intent.putExtra("call", receivedCall);
        intent.putExtra("roomid", roomId);
        intent.putExtra("accounts", accounts);
        intent.putExtra("extra", extra);
        context.startActivity(intent);
    }

    /**
     * Being static, it resets to true with the process, so a screen the system restores after
     * process death finishes in onCreate.
     */
    private static boolean sInvalidLaunch = true;

    // ----------------------- 初始化 -----------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sInvalidLaunch) {
            finish();
            return;
        }
        DebugLog.log(TAG, "TeamAVChatActivity onCreate, savedInstanceState=" + savedInstanceState);
        // Wakes the screen, shows it over the lock screen and keeps it on, so a call can be
        // answered on a locked device.
        setWindowFlags();
        // requestWindowFeature has to come before setContentView; calling it after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_layout);
        // The order matters. initFields creates the helper, handlers and renderers used later.
        // Observers are registered before setupCallUi may call startRtc, so join callbacks are not
        // missed. findViews must run before setupCallUi touches any view.
        initFields();
        readIntent(); //初始化基本信息：name,account,roomId等
        requestPermissions();
        initCallSession(); // 初始化当前音视频相关数据信息
        observeCallbacks(true); // 注册其他相关回调事件
        findViews();
        setupCallUi();
        updateProfileState(true);
    }

    private void initFields() {
        // Both values come from SPUtils under "fvNumber" and "orderNumber", defaulting to empty
        // strings, and every backend report includes them.
        faceviewNumber = (String) SPUtils.get(this, "fvNumber", "");
        orderNumber = (String) SPUtils.get(this, "orderNumber", "");
        // uiHandler runs the incoming-call timeout on the main looper. timerHandler, created on
        // the thread running onCreate, drives the elapsed-time clock.
        uiHandler = new Handler(getMainLooper());
        largeRenderer = new AVChatSurfaceViewRenderer(this);
        smallRenderer = new AVChatSurfaceViewRenderer(this);
        timerHandler = new Handler();
        permissionHelper = new PermissionRequester(this, this);
    }

    private void setWindowFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void readIntent() {
        Intent intent = getIntent();
        receivedCall = intent.getBooleanExtra("call", false);
        roomId = intent.getStringExtra("roomid");
        // Unchecked cast: the extra must be the ArrayList that launch put, and its first entry is
        // read next, so a null or empty list makes onCreate throw.
        accounts = (ArrayList<String>) intent.getSerializableExtra("accounts");
        // Stays empty; this is the value initCallSession passes to CallSession.init.
        teamName = "";
        signerAccount = accounts.get(0);
        extra = intent.getStringExtra("extra");
        // The logged-in account from AVChatKit; here it appears only in the log line.
        businessAccount = AVChatKit.getAccount();
        DebugLog.log(TAG, "onIntent, roomId=" + roomId + ", receivedCall=" + receivedCall + ", signerAccount=" + signerAccount
                + ", businessAccount=" + businessAccount + ", teamName = " + teamName);
    }

    private void requestPermissions() {
        // Camera and audio serve the call, and the two location permissions let
        // onPermissionGranted start locating. permissionHelper reports back through
        // onPermissionGranted or onPermissionDenied.
        permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        permissionHelper.requestPermissions();
    }

    private void initCallSession() {
        callSession = new CallSession(this);
        callSession.init(teamName);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.log(TAG, "TeamAVChatActivity onDestroy");
        // Re-arms the launch guard, so any later instance must again come through launch.
        sInvalidLaunch = true;

        // Pending clock ticks and the incoming timeout are dropped first, so neither can fire,
        // report or call finish on a destroyed activity.
        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
// 注销当前使用的所有通知
        observeCallbacks(false);

        //挂断状态,当前通话状态的设置 (通话结束时的操作)
        leaveRtcRoom();

        // Runs after leaveRtcRoom has set roomLeft, so setHelperActive passes false to the call
        // session whatever the argument.
        setHelperActive(false);

        // Marks TeamAVChatProfile inactive and clears push notifications, matching the true call
        // at the end of onCreate.
        updateProfileState(false);
    }

    /**
     * 当前通话状态的设置 (通话结束)
     * 销毁rtc相关操作,退出音视频聊天
     */
    private void leaveRtcRoom() {

        // roomLeft makes teardown happen once. The hangup button, onUserLeft and onDestroy all
        // reach this method, and later calls return here.
        if (roomLeft) {
            return;
        }
        // Tears down in the reverse order of startRtc (preview, video, room, RTC engine). Any
        // exception is printed and swallowed.
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().leaveRoom2(roomId, null);
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even if a step threw, so teardown is not retried. From here on, messageObserver
        // stops taking snapshots and setHelperActive reports inactive.
        roomLeft = true;
        DebugLog.log(TAG, "destroy rtc & leave room, roomId=" + roomId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Re-enables NIM notifications while the call is in the background; onResume turns them
        // off again.
        NIMClient.toggleNotification(true);
        muteLocalMedia();
        // Lets onResume tell a real pause from the first resume after onCreate, when the app has
        // muted nothing.
        wasPaused = true;
    }

    public void muteLocalMedia() {
        // Only a live stream is muted and flagged. An already muted stream leaves its flag false,
        // so unmuteLocalMedia will not reopen it.
        if (!AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(true);
            videoMutedByApp = true;
        }

        if (!AVChatManager.getInstance().isLocalAudioMuted()) {
            AVChatManager.getInstance().muteLocalAudio(true);
            audioMutedByApp = true;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.toggleNotification(false);
        // Undoes onStop, which marks the session active while the screen is hidden; once roomLeft
        // is set, the session is inactive either way.
        setHelperActive(false);
        // Sets the keep-screen-on bit again; with the flag as its own mask, no other window flags
        // change.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (wasPaused) {
            unmuteLocalMedia();
            wasPaused = false;
        }
    }

    public void unmuteLocalMedia() {
        if (videoMutedByApp) {
            AVChatManager.getInstance().muteLocalVideo(false);
            videoMutedByApp = false;
        }

        if (audioMutedByApp) {
            AVChatManager.getInstance().muteLocalAudio(false);
            audioMutedByApp = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The helper gets first chance at the result, and only results it does not claim fall
        // through to the default handling.
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Location starts only after permissions are granted. locationCallback then either uploads and
     * shows the address or shows a failure dialog.
     */
    @Override
    public void onPermissionGranted() {

        //开始获取地址、经纬度、上传至服务器
        LocationUtils.getInstance(this).setLocationCallback(locationCallback).starLocation();
    }

    @Override
    public void onPermissionDenied() {
        // Only a toast is shown; nothing here finishes the screen or stops the call flow.
        T.s("获取所有必要权限失败，请前往设置中开启权限");
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public int getRequestCode() {
        // The request code this screen reports to the permission helper.
        return 0;
    }

    private void findViews() {
        // The four containers are looked up first, and every other view is found inside one of
        // them, so the layout must nest each id under the container used here.
        signerInfoView = findViewById(R.id.chat_signer_info);
        signInfoView = findViewById(R.id.chat_sign_info);
        surfaceContainer = findViewById(R.id.chat_surface);
        bottomControlView = findViewById(R.id.chat_bottom_control);

        callTipView = (TextView) signerInfoView.findViewById(R.id.call_tip);
        orderNumberView = (TextView) signerInfoView.findViewById(R.id.tv_order_num);
        signerNameView = (TextView) signerInfoView.findViewById(R.id.tv_signer);
        signTimeView = (TextView) signInfoView.findViewById(R.id.tv_sign_time);
        signAddressView = (TextView) signInfoView.findViewById(R.id.tv_sign_address);

        largePreviewLayout = (LinearLayout) surfaceContainer.findViewById(R.id.large_size_preview);
        smallPreviewLayout = (LinearLayout) surfaceContainer.findViewById(R.id.small_size_preview);

        answerLayout = (LinearLayout) bottomControlView.findViewById(R.id.answer_layout);
        switchLayout = (LinearLayout) bottomControlView.findViewById(R.id.switch_layout); //切换摄像头

        answerButton = (ImageView) bottomControlView.findViewById(R.id.iv_answer);

        hangupButton = (ImageView) bottomControlView.findViewById(R.id.iv_hangup);

        switchButton = (ImageView) bottomControlView.findViewById(R.id.iv_switch);

        bottomBackground = bottomControlView.findViewById(R.id.bottom_bg);

        networkStatusView = (ImageView) signInfoView.findViewById(R.id.iv_network_status);
        timeView = (TextView) signInfoView.findViewById(R.id.tv_time);
    }

    private void updateProfileState(boolean isActive) {
        TeamAVChatProfile.instance().setActive(isActive);
        new MixPushHelper().cleanMixPushNotifications(0);
    }

    // ----------------------- 监听通知 -----------------------

    private void observeCallbacks(boolean isRegister) {
        // One flag registers or unregisters all three observers, keeping onCreate and onDestroy
        // symmetric.
        AVChatManager.getInstance().observeAVChatState(rtcCallback, isRegister);
        AVChatManager.getInstance().observeControlNotification(controlObserver, isRegister);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, isRegister);
    }

    /**
     * 处理对方接听电话的回调
     *
     * @param account
     */
    private void onPeerAccepted(String account) {
        account.equals(AVChatKit.getAccount());
    }

    /**
     * 音视频通信状态监听
     */
    private AVChatStateCallback rtcCallback = new AVChatStateCallback() {

        /**
         * 加入频道的回调，code为200时表示成功
         * @param code
         * @param channelName
         */
        @Override
        public void onJoinedChannel(int code, String channelName, String audioFile, int perSize) {
            DebugLog.log(TAG, "join channel, code=" + code + ", roomId=" + roomId);
            // A non-200 code is wrapped in an Exception whose message onJoinFailed sends as the
            // 1005 report text; a 404 reports 1003 instead.
            if (code == 200) {
                onJoinSuccess(code);
            } else {
                String error = "join channel failed, code=" + code;
                onJoinFailed(code, new Exception(error));
            }
        }

        /**
         * 通话过程中，对方离开房间
         *
         * @param account
         */
        @Override
        public void onUserLeave(String account, int uid) {
            DebugLog.log(TAG, "onUserLeave, account=" + account + ", roomId=" + roomId);
            // Any member leaving ends the whole call, reported as hangupType 2.
            onUserLeft(account);
        }

        /**
         * 对方加入房间的回调
         * @param account
         */
        @Override
        public void onUserJoined(String account) {
            DebugLog.log(TAG, "onUserJoined, account=" + account + ", roomId=" + roomId);
            onUserJoined2(account);
        }

        /**
         * 当前网络状态的回调
         *
         * @param account
         * @param quality
         * @param stats
         */
        @Override
        public void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
            super.onNetworkQuality(account, quality, stats);
            // Only the local account's quality changes the indicator; reports for other members
            // are ignored.
            if (account.equals(AVChatKit.getAccount())) {
                // Values 0, 1 and 2 select network_4, network_3 and network_2, with a warning
                // toast at 2. Any other value shows network_0 and a toast that the call will drop.
                if (quality == 2) {
                    T.s(TeamAVChatActivity.this, "网络状况较差，请检查网络连接");
                    networkStatusView.setImageResource(R.drawable.network_2);
                } else if (quality == 1) {
                    networkStatusView.setImageResource(R.drawable.network_3);
                } else if (quality == 0) {
                    networkStatusView.setImageResource(R.drawable.network_4);
                } else {
                    networkStatusView.setImageResource(R.drawable.network_0);
                    T.s(TeamAVChatActivity.this, "网络不可用，视频通话即将中断");
                }
            }
        }

        /**
         * 拍摄截图的回调
         *
         * @param account
         * @param success
         * @param file
         */
        @Override
        public void onTakeSnapshotResult(String account, boolean success, String file) {
            super.onTakeSnapshotResult(account, success, file);
            // On success the captured file goes as a P2P image message to snapshotAccount; a
            // failed snapshot sends nothing.
            if (success) {
                IMMessage message = MessageBuilder.createImageMessage(snapshotAccount, SessionTypeEnum.P2P, new File(file));
                NIMClient.getService(MsgService.class).sendMessage(message, false);
            }
        }
    };

    /**
     * 对方的控制命令回调：3 为接听，4 为拒绝
     */
    private Observer<AVChatControlEvent> controlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {

            String account = netCallControlNotification.getAccount();
            if (3 == netCallControlNotification.getControlCommand()) {
                onPeerAccepted(account);
            } else if (4 == netCallControlNotification.getControlCommand()) {
                onPeerHangup(account);
            }
        }
    };

    private void onPeerHangup(String account) {
        account.equals(AVChatKit.getAccount());
    }

    /**
     * 收到自定义消息时截图，截图结果发给消息的发送方
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            // Only the newest message in each batch is examined, so a snapshot request followed by
            // another message in the same batch is not acted on.
            if (imMessages.size() > 0) {
                IMMessage imMessage = imMessages.get(imMessages.size() - 1);
                Log.d(TAG, "截图消息=" + imMessage.getUuid());
                // Requires a custom message, a joined room and a sender in roomMembers. The
                // capture is of the local account's stream, and the result comes back in
                // onTakeSnapshotResult.
                if (imMessage.getMsgType().getValue() == MsgTypeEnum.custom.getValue()
                        && !roomLeft && imMessage.getFromAccount() != null
                        && roomMembers.contains(imMessage.getFromAccount())) {
                    snapshotAccount = imMessage.getFromAccount();
                    AVChatManager.getInstance().takeSnapshot(AVChatKit.getAccount());
                }
            }
        }
    };

    /**
     * 来电界面初始化
     */
    private void showIncomingCallUi() {
        // Shows caller info and the answer/reject buttons, and hides the video surfaces and camera
        // switch until the user answers.
        signerInfoView.setVisibility(View.VISIBLE);
        bottomControlView.setVisibility(View.VISIBLE);

        signInfoView.setVisibility(View.GONE);
        surfaceContainer.setVisibility(View.GONE);
        switchLayout.setVisibility(View.GONE);

        answerLayout.setVisibility(View.VISIBLE);
        bottomBackground.setVisibility(View.VISIBLE);

        callTipView.setText(R.string.signer_incall);
        // The order number comes from SPUtils, and the name line shows the raw extra string passed
        // to launch.
        orderNumberView.setText(orderNumber);
        signerNameView.setText(extra);

        // The ringtone plays until answer, reject or the 25-second timeout, and each of those
        // stops it.
        AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING);

        //接听
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auto-hangup is cancelled before showCallingUi starts RTC, so the timeout
                // cannot finish a call that is already running.
                AVChatSoundPlayer.instance().stop();
                cancelTimeout();
                showCallingUi();
            }
        });

        //拒绝
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVChatSoundPlayer.instance().stop();
                cancelTimeout();
                // Rejection reports code 1004, the same code the timeout uses, with a different
                // message.
                reportRoomEnterFail(1004, "拒绝接听");
                // finish leads to onDestroy, which runs leaveRtcRoom even though no room was
                // joined; its try block catches anything those calls throw.
                finish();
            }
        });

        // The timeout is armed last, after both buttons that cancel it are wired.
        startTimeout();
    }

    /**
     * 进入多人通话
     * 视频聊天 界面初始化
     */
    private void showCallingUi() {
        signerInfoView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        switchLayout.setVisibility(View.VISIBLE);

        signInfoView.setVisibility(View.VISIBLE);
        surfaceContainer.setVisibility(View.VISIBLE);
        bottomControlView.setVisibility(View.VISIBLE);

        bottomBackground.setVisibility(View.GONE);

        // Replaces the reject listener that showIncomingCallUi set on this same button; here
        // hanging up reports completion with hangupType 1.
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCompletion(1);
                // The room is left before finish, so teardown happens at once and the later call
                // from onDestroy returns early.
                leaveRtcRoom();
                finish();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraCapturer.switchCamera();
            }
        });

        // startRtc runs only from here, so both an answered call and an outgoing one join after
        // the call screen is visible.
        startRtc();
    }

    // ----------------------- RTC 流程 -----------------------
    private void setupCallUi() {
        if (receivedCall) {
            showIncomingCallUi();
        } else {
            showCallingUi();
        }
    }

    private void startRtc() {
        // The engine and video are enabled and the capturer attached before the preview starts,
        // and all of it happens before the room is joined.
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();
        DebugLog.log(TAG, "start rtc done");

        // The capturer made here is kept in cameraCapturer so the switch button can flip cameras.
        cameraCapturer = AVChatVideoCapturerFactory.createCameraPolicyCapturer(true);
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);
        AVChatManager.getInstance().startVideoPreview();

        DebugLog.log(TAG, "observe rtc state done");

        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        AVChatConfig config = new AVChatConfig(this);
        AVChatManager.getInstance().setParameters(config.getParameters());

        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_VIDEO_RECORD, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_RECORD_SPEAKER, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_LOCAL_PREVIEW_MIRROR, false);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_QUALITY, 6);

        // Join success only records chatId and stamps the sign time. The rest of start-up waits
        // for onJoinedChannel with code 200, which calls onJoinSuccess.
        AVChatManager.getInstance().joinRoom2(roomId, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                chatId = data.getChatId();
                // reportCompletion later sends this text as signTime, so a hangup before this
                // point sends whatever the view held.
                signTimeView.setText(SignTimeUtils.getCurrentTime());
                DebugLog.log(TAG, "join room success, roomId=" + roomId + ", chatId=" + chatId);
            }

            @Override
            public void onFailed(int code) {
                String error = "join room failed, code=" + code;
                onJoinFailed(code, new Exception(error));
                DebugLog.log(TAG, "join room failed, code=" + code + ", roomId=" + roomId);
            }

            @Override
            public void onException(Throwable exception) {
                // -1 is not a server code, so onJoinFailed takes the generic branch and reports
                // 1005 with the exception's message.
                onJoinFailed(-1, exception);
                DebugLog.log(TAG, "join room failed, e=" + exception.getMessage() + ", roomId=" + roomId);
            }
        });
    }

    private void onJoinSuccess(int code) {
        // Reports code 200 to the backend, binds the local preview and starts the clock one second
        // later, so the first value shown is 00:01.
        reportRoomEnter(code);
        initLocalPreview();
        timerHandler.postDelayed(timerRunnable, 1000);
        DebugLog.log(TAG, "team avchat running..., roomId=" + roomId);
    }

    /**
     * The local render is first cleared with null and then bound to smallRenderer, which is placed
     * in the small overlay.
     */
    private void initLocalPreview() {

        // local 先关闭显示
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        // small window
        AVChatManager.getInstance().setupLocalVideoRender(smallRenderer, false, 1);
        DebugLog.log(TAG, "small view init");
        attachSmallView(smallRenderer);
    }

    private void attachSmallView(SurfaceView surfaceView) {
        // A view can have only one parent and addView throws otherwise, so the surface is detached
        // from any earlier parent first.
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }

        smallPreviewLayout.setVisibility(View.VISIBLE);
        smallPreviewLayout.removeAllViews();
        smallPreviewLayout.addView(surfaceView);

        // Media-overlay Z order draws this surface above the large remote surface, and
        // bringToFront lifts the layout above its siblings.
        surfaceView.setZOrderMediaOverlay(true);
        smallPreviewLayout.bringToFront();
        DebugLog.log(TAG, "small render added");
    }

    public void onUserJoined2(String account) {
        if (account != null) {
            // A null account is not stored, but showRemoteUser still runs with it.
            roomMembers.add(account);
        }
        // Every joiner takes over the single large renderer, so with several members the most
        // recent joiner is shown.
        showRemoteUser(account);
        DebugLog.log(TAG, "on user joined, account=" + account);
    }

    public void showRemoteUser(String remoteUid) {
        AVChatManager.getInstance().setupRemoteVideoRender(remoteUid, largeRenderer, false, 0);
        DebugLog.log(TAG, "large view init");
        attachLargeView(largeRenderer);
    }


    private void attachLargeView(SurfaceView surfaceView) {
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        largePreviewLayout.removeAllViews();
        largePreviewLayout.addView(surfaceView);
        // Z order false keeps the remote surface beneath the small local overlay.
        surfaceView.setZOrderMediaOverlay(false);
        DebugLog.log(TAG, "large render added");
    }

    public void onUserLeft(String account) {
        DebugLog.log(TAG, "on user leave, account=" + account);
        roomMembers.remove(account);
        // hangupType 2 marks a remote leave; the local hangup button sends 1.
        reportCompletion(2);
        leaveRtcRoom();
        finish();
    }

    private void onJoinFailed(int errorCode, Throwable e) {

        if (errorCode == 404) {
            Toast.makeText(this, getString(R.string.t_avchat_join_fail_not_exist), Toast.LENGTH_SHORT).show();
            reportRoomEnterFail(1003, "房间不存在");
            finish();
        } else {
            Toast.makeText(this, "加入房间失败", Toast.LENGTH_SHORT).show();
            reportRoomEnterFail(1005, e.getMessage());
            finish();
        }
    }

    private void startTimeout() {
        if (timeoutRunnable == null)
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    AVChatSoundPlayer.instance().stop();
                    reportRoomEnterFail(1004, "超时自动挂断");
                    finish();
                }
            };
        // Posted on uiHandler, which onDestroy also clears completely.
        uiHandler.postDelayed(timeoutRunnable, AUTO_FINISH_DELAY);
    }

    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            uiHandler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Empty and without super, so the back key never closes the screen; it ends through hangup,
     * reject, timeout, a join failure or a member leaving.
     */
    @Override
    public void onBackPressed() {
        // 通话中屏蔽返回键
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the call session active while the screen is not visible, unless the room was
        // already left.
        setHelperActive(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log(TAG, "TeamAVChatActivity onSaveInstanceState");
    }

    private void setHelperActive(boolean active) {
        if (callSession != null) {
            // Once the room is left, the session is never marked active again, whatever the caller
            // passes.
            if (roomLeft) {
                callSession.setActive(false);
            } else {
                callSession.setActive(active);
            }
        }
    }

    // ----------------------- 人脸识别完成,回传 -----------------------
    private void reportCompletion(int hangupType) {
        // Posted without waiting: callers finish right after, and the observer only logs the
        // outcome.
        Map<String, String> params = new HashMap<>();
        params.put("businessCode", BUSINESS_CODE);
        params.put("faceviewNumber", faceviewNumber);
        params.put("hangupType", String.valueOf(hangupType));
        params.put("orderNumber", orderNumber);
        params.put("roomName", roomId);
        // Whatever signTimeView shows, normally the time stamped when joinRoom2 succeeded.
        params.put("signTime", signTimeView.getText().toString());
        HttpService.create().post("call/process/complete", (Object) params).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String response) {
                L.d(response);
            }

            @Override
            public void onError(ApiException e) {
                L.e(e.getMessage());
            }
        });
    }

    private void reportRoomEnter(int code) {
        Map<String, String> params = new HashMap<>();
        // The code comes from onJoinedChannel, which is 200 on this path, and the message is
        // empty.
        params.put("code", String.valueOf(code));
        params.put("faceviewNumber", faceviewNumber);
        params.put("message", "");
        params.put("orderNumber", orderNumber);
        params.put("roomName", roomId);
        HttpService.create().post("call/process/room/enter", (Object) params).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String response) {
                L.d(response);
            }

            @Override
            public void onError(ApiException e) {
                L.e(e.getMessage());
            }
        });
    }

    private void reportRoomEnterFail(int code, String message) {
        // The loading dialog is shown here and dismissed on either outcome, while callers call
        // finish right after posting.
        LoadingDialog.show(this);
        Map<String, String> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("faceviewNumber", faceviewNumber);
        params.put("message", message);
        params.put("orderNumber", orderNumber);
        params.put("roomName", roomId);
        HttpService.create().post("call/process/room/enter/fail", (Object) params).subscribe(new BaseObserver<String>() {
            @Override
            public void onSuccess(String response) {
                L.d(response);
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(ApiException e) {
                L.e(e.getMessage());
                T.s(e.getMessage());
                LoadingDialog.dismiss();
            }
        });
    }

    private void uploadAddress(String address, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("orderNumber", orderNumber);
        params.put("faceviewNumber", faceviewNumber);
        params.put("address", address);
        // Coordinates go as decimal strings through concatenation; for example, 31.2 becomes
        // "31.2".
        params.put("latitude", latitude + "");
        params.put("longitude", longitude + "");
        HttpService.create().post("video/v2/address/upload", (Object) params).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d(jsonObject.toString());
            }

            @Override
            public void onError(ApiException e) {
                L.e(e.getMessage());
                T.s(e.getMessage());
            }
        });
    }

    private Runnable timerRunnable = new Runnable() {
        private String minuteText;
        private String secondText;

        @Override
        public void run() {
            // Example: at 75 seconds minute is 1 and second 15, giving "01:15"; 605 gives "10:05";
            // past 99 minutes the field widens, so 6000 gives "100:00".
            elapsedSeconds++;
            int minute = (int) (elapsedSeconds / 60);
            int second = (int) (elapsedSeconds % 60);
            if (minute < 10) {
                minuteText = "0" + minute;
            } else {
                minuteText = "" + minute;
            }
            if (second < 10) {
                secondText = "0" + second;
            } else {
                secondText = "" + second;
            }
            timeView.setText(minuteText + ":" + secondText);
            // Reposts itself every second. Only onDestroy's removeCallbacksAndMessages stops it,
            // so the clock runs until the activity is destroyed.
            timerHandler.postDelayed(this, 1000);
        }
    };

    private LocationUtils.LocationCallback locationCallback = new LocationUtils.LocationCallback() {
        @Override
        public void callback(double longitude, double latitude, String address) {
            // -1 in either coordinate or an empty address counts as a failed fix and shows the
            // failure dialog; otherwise the address is uploaded and displayed.
            if (longitude == -1 || latitude == -1 || TextUtils.isEmpty(address)) {
                LocationUtils.showFailedDialog(TeamAVChatActivity.this);
            } else {
                uploadAddress(address, longitude, latitude);
                signAddressView.setText(address);
            }
        }
    };
}
