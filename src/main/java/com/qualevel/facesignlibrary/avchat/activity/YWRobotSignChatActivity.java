/*
 * Runs a robot-led video signing session: it joins an audio/video room by name, shows the local
 * camera, and reads scripted lines to the room one at a time as synthesized audio mixed into the
 * call. onCreate reads the room name and script lines, builds the views, starts speech synthesis
 * (which prepares the first clip once the engine initializes), registers listeners and joins the
 * room. Each tap on the next button shows the current line, mixes its pre-synthesized WAV file
 * into the stream, advances craftIndex and synthesizes the following clip, so synthesis always
 * runs one line ahead of playback. After the last line the button text switches to "结束面签" and the
 * next tap posts the session result to the server. The activity returns a "complete" boolean extra
 * (true on successful submission, false on cancel) and releases RTC on destroy or when the login
 * can no longer recover.
 */
package com.qualevel.facesignlibrary.avchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.common.util.log.DebugLog;
import com.qualevel.facesignlibrary.avchat.api.AVChatSoundPlayer;
import com.qualevel.facesignlibrary.avchat.base.UI;
import com.qualevel.facesignlibrary.avchat.callback.AVChatStateCallback;
import com.qualevel.facesignlibrary.avchat.config.AVChatConfig;
import com.qualevel.facesignlibrary.avchat.config.AVChatConfig2;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.widget.dialog.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWRobotSignChatActivity extends UI implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance of this activity and overwritten by each
     * readIntentExtras call; releaseRtc and the server submission both use it to identify the
     * room.
     */
    private static String roomName;    //房间号
    private String fvNumber;
    private String orderNumber;
    private AVChatSurfaceViewRenderer surfaceRenderer;//渲染画面
    private ImageView bgImageView;//背景图片
    private TextView speechCraftView;//话术
    private TextView nextButton;//下一步
    private TextView cancelButton;//取消

    private SpeechSynthesizer synthesizer;
    private List<String> crafts;//话术集合
    /**
     * Index of the script line whose clip was last synthesized and will play on the next tap;
     * playAudioMixing advances it but never past crafts.size() - 1.
     */
    private int craftIndex = 0;
    private String voiceName = "xiaoyan";  //音色
    /**
     * Path of the most recently requested synthesis, one file per index under the app's external
     * files directory, so the clip for the next line never overwrites an earlier one.
     */
    private String audioPath;//合成音频文件路径
    /**
     * Set only in onPause so onResume unmutes only after a real pause, not on the first resume
     * after onCreate.
     */
    private boolean paused = false;
    /**
     * Filled from the join-room result; if the join never succeeded it stays 0 and "0" is what
     * submitResult sends as channelId.
     */
    private long chatId;
    /**
     * These two flags record mutes this activity applied itself, so unmuteLocalMedia undoes only
     * those and leaves mutes set elsewhere in place.
     */
    private boolean localVideoMutedByApp = false;
    private boolean localAudioMutedByApp = false;
    private AVChatCameraCapturer cameraCapturer;
    private String currentAudioPath;//当前音频路径

    /**
     * 监听登录状态
     */
    private Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode code) {
            // finish() leads to onDestroy, which calls releaseRtc a second time; the try/catch
            // inside releaseRtc absorbs failures from that repeated release.
            if (code.wontAutoLogin()) {// 被踢出、账号被禁用、密码错误等情况，自动登录失败
                AVChatSoundPlayer.instance().stop();  //释放资源
                releaseRtc();    //释放RTC
                finish();
            }

        }
    };


    /**
     * 音视频状态监听
     */
    private AVChatStateCallback avChatStateListener = new AVChatStateCallback() {

        @Override
        public void onAudioMixingEvent(int event) {
            DebugLog.info("RobotAVChat", "onAudioMixingEvent, event=" + event);

            // 3104：混音播放结束
            if (event == 3104) {
                // playAudioMixing made the button unclickable when a clip started; re-enabling it
                // here means the next line can be played only once the current clip has finished.
                nextButton.setClickable(true);
            }
        }

        @Override
        public void onJoinedChannel(int code, String s, String s1, int i) {
            DebugLog.info("RobotAVChat", "join channel, code=" + code + ", roomName=" + roomName);
        }

        /**
         * 当某用户加入房间
         *
         * @param s 用户账号
         */
        @Override
        public void onUserJoined(String s) {
            DebugLog.info("RobotAVChat", "onUserJoined, account=" + s + ", roomName=" + roomName);
        }

        @Override
        public void onUserLeave(String s, int i) {
            DebugLog.info("RobotAVChat", "onUserLeave, account=" + s + ", roomName=" + roomName);
        }
    };


    /**
     * 提交结果
     */
    private void submitResult() {
        // The map carries the room, channel id and the two numbers read from SPUtils; chatId is a
        // long turned into text by concatenation.
        LoadingDialog.show(this);
        Map<String, String> map = new HashMap<>();
        map.put("channelId", chatId + "");
        map.put("fvNumber", fvNumber);
        map.put("orderNumber", orderNumber);
        map.put("roomName", roomName);

        HttpService.create().post("machine/result", (Object) map)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSuccess(String s) {
                        L.d(s);
                        LoadingDialog.dismiss();

                        Intent intent = new Intent();
                        intent.putExtra("complete", true);
                        // Both success and cancel report RESULT_OK, so the caller must read the
                        // "complete" extra to tell them apart.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(ApiException e) {
                        L.e(e.getMessage());
                        T.s(e.getMessage());
                        // On failure the activity stays open with the button still reading "结束面签",
                        // so tapping it again retries the submission.
                        LoadingDialog.dismiss();
                    }
                });
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * The order matters: the layout must be set before initViews looks up views, and
     * readIntentExtras must run first so initViews and the synthesizer have the script lines.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.info("RobotAVChat", "TeamAVChatActivity onCreate, savedInstanceState=" + savedInstanceState);
        keepScreenOn();   //保持屏幕唤醒
        setContentView(R.layout.activity_robot_chat);

        readIntentExtras();
        initViews();
        initSynthesizer();
        observeChatState(true);
        startRtc();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.info("RobotAVChat", "TeamAVChatActivity onDestroy");
        // Unregistering the observers before releasing RTC stops the online-status listener from
        // triggering another release and finish during teardown.
        observeChatState(false);
        releaseRtc();
        if (synthesizer != null) {
            synthesizer.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DebugLog.info("RobotAVChat", "TeamAVChatActivity onPause");
        // Pausing the mix together with muting stops the remote side from hearing or seeing
        // anything while the activity is in the background.
        AVChatManager.getInstance().pauseAudioMixing();     //暂停混音
        muteLocalMedia();
        paused = true;
        //取消语音播放
        if (synthesizer != null && synthesizer.isSpeaking()) {
            synthesizer.stopSpeaking();
            // Resetting the text to anything other than "结束面签" means the next tap replays a line
            // through playAudioMixing instead of submitting.
            nextButton.setText("开始面签");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info("RobotAVChat", "TeamAVChatActivity onResume");
        AVChatManager.getInstance().resumeAudioMixing();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // resumeAudioMixing is called before this check as well, so after a pause it runs twice;
        // the unmute only happens when onPause ran first.
        if (paused) {
            unmuteLocalMedia();
            AVChatManager.getInstance().resumeAudioMixing();
            paused = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.info("RobotAVChat", "TeamAVChatActivity onSaveInstanceState");
    }


    /**
     * 保持屏幕唤醒
     */
    private void keepScreenOn() {
        // These flags let the screen wake up and show over the lock screen, so the session can run
        // without the user unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * 语音合成
     */
    private void initSynthesizer() {

        // 1.创建SpeechSynthesizer对象
        synthesizer = SpeechSynthesizer.createSynthesizer(this, new InitListener() {

            @Override
            public void onInit(int code) {
                // 0 表示初始化成功
                if (code != 0) {
                    // When the engine fails to start, no clip is ever synthesized for index 0, so
                    // audioPath stays null until something else sets it.
                    Toast.makeText(YWRobotSignChatActivity.this, "语音合成初始化失败", Toast.LENGTH_SHORT).show();
                } else { //开始合成
                    applyTtsParameters();
                    synthesizeSpeech();
                }
            }
        });
    }


    private void initViews() {
        surfaceRenderer = (AVChatSurfaceViewRenderer) findViewById(R.id.surface);
        bgImageView = (ImageView) findViewById(R.id.iv_surface_bg);
        speechCraftView = (TextView) findViewById(R.id.tv_speechcraft);
        nextButton = (TextView) findViewById(R.id.btn_next);      //下一步
        cancelButton = (TextView) findViewById(R.id.tv_cancel);

        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Shows the first line ahead of time; with a null or empty list the text view is left as
        // the layout defines it.
        if (crafts != null && crafts.size() > 0) speechCraftView.setText(crafts.get(0));
    }


    private void readIntentExtras() {
        // fvNumber and orderNumber come from shared preferences, not the intent, and default to an
        // empty string when absent.
        fvNumber = (String) SPUtils.get(this, "fvNumber", "");
        orderNumber = (String) SPUtils.get(this, "orderNumber", "");
        roomName = getIntent().getStringExtra("roomName");
        crafts = getIntent().getStringArrayListExtra("craft");
        Log.d("机器话术",crafts.toString());
    }

    /**
     * 本地预览画面
     */
    private void showLocalPreview() {
        AVChatManager.getInstance().setupLocalVideoRender(null, false, 0);
        // Called only from the join-room success callback, so the next button becomes usable only
        // after the room is joined.
        AVChatManager.getInstance().setupLocalVideoRender(surfaceRenderer, false, 2);
        nextButton.setEnabled(true);
    }

    /**
     * 参数设置
     */
    private void applyTtsParameters() {
        // 设置云端合成
        synthesizer.setParameter("engine_type", "cloud");
        // 开启音频数据回调
        synthesizer.setParameter("tts_data_notify", "1"); // 1-开启 0-关闭
        // 设置发音人
        synthesizer.setParameter("voice_name", voiceName);

        // Speed, pitch and volume are passed as strings, as the iFlytek parameter API expects.
        synthesizer.setParameter("speed", "50");//设置合成音频语速

        synthesizer.setParameter("pitch", "50");//设置合成音调

        synthesizer.setParameter("volume", "60");//设置合成音量

        synthesizer.setParameter("vad_enable", "0");//设置静音检测开关
        synthesizer.setParameter("vad_eos", "1800");//设置后端静音超时时长
        synthesizer.setParameter("audio_format", "wav");//设置文件保存格式

    }

    /**
     * 合成
     */
    private void synthesizeSpeech() {
        // 2.设置合成音频保存路径
        audioPath = getExternalFilesDir(null) + File.separator + "ywtts_" + (craftIndex) + ".wav";
        // The path is set both as a parameter and as the synthesizeToUri argument; both point to
        // the same file for the current index.
        synthesizer.setParameter("tts_audio_path", audioPath);
        // 3.开始合成
        synthesizer.synthesizeToUri(crafts.get(craftIndex), audioPath, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onBufferProgress(int i, int i1, int i2, String s) {

            }

            @Override
            public void onSpeakProgress(int i, int i1, int i2) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {
                // This is the only callback that does anything, and only logging; nothing tells
                // the UI when the file is ready.
                DebugLog.info("RobotAVChat", "SpeechSynthesizer completed, audioPath=" + audioPath + ", speechError=" + speechError);
            }

            @Override
            public void onEvent(int i, int i1, int i2, Bundle bundle) {

            }
        });
    }


    /**
     * Called once from onCreate; enableRtc must come first, then video, capturer and preview, and
     * all parameters must be set before joinRoom2 so they apply to the session.
     */
    private void startRtc() {
        // enable rtc  开启rtc
        AVChatManager.getInstance().enableRtc(AVChatConfig2.getServerAddresses(this));
        // 使能视频模块
        AVChatManager.getInstance().enableVideo();
        DebugLog.info("RobotAVChat", "start rtc done");


        // Passed to the capturer factory as the mirror flag for the front-camera image.
        Boolean mirror = true;
        // 创建摄像头采集器
        cameraCapturer = AVChatVideoCapturerFactory.createCameraCapturer(mirror);
        AVChatManager.getInstance().setupVideoCapturer(cameraCapturer);

        AVChatManager.getInstance().startVideoPreview();
        DebugLog.info("RobotAVChat", "observe rtc state done");

        // Server-side recording of audio, video and speaker is switched on here, so the session is
        // recorded by the server.
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatConfig config = new AVChatConfig(this);
        AVChatManager.getInstance().setParameters(config.getParameters());
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_AUDIO_RECORD, true);//服务器端录制音频
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_VIDEO_RECORD, true);//服务器端录制视频
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SERVER_RECORD_SPEAKER, true);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, false);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_VIDEO_FIXED_CROP_RATIO, 0);

        // 加入音视频房间
        AVChatManager.getInstance().joinRoom2(roomName, AVChatType.VIDEO, //AVChatType.AUDIO表示纯音频， AVChatType.VIDEO为音视频
                new AVChatCallback<AVChatData>() {
                    @Override
                    public void onSuccess(AVChatData info) {
                        DebugLog.info("RobotAVChat", "join room success, roomName=" + roomName + ", chatId=" + info.getChatId());
                        showLocalPreview();    //开启预览
                        chatId = info.getChatId();
                        // Hiding the background image reveals the local camera preview bound just
                        // above.
                        bgImageView.setVisibility(View.GONE);   //隐藏背景图片
                    }

                    @Override
                    public void onFailed(int code) {
                        // Join failures are only logged; the background image stays and the next
                        // button stays in its layout state.
                        DebugLog.info("RobotAVChat", "join room failed, code=" + code + ", roomName=" + roomName);
                    }

                    @Override
                    public void onException(Throwable e) {
                        DebugLog.info("RobotAVChat", "join room failed, e=" + e.getMessage() + ", roomName=" + roomName);
                    }
                });
    }


    /**
     * 释放RTC
     */
    private void releaseRtc() {
        // Each step is inside one try block, so if an earlier step throws, the remaining steps
        // (including leaving the room) are skipped, but the log line below still runs.
        try {
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().stopAudioMixing();
            AVChatManager.getInstance().disableVideo();

            AVChatManager.getInstance().leaveRoom2(roomName, null);      //根据房间号退出通道
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.info("RobotAVChat", "destroy rtc & leave room, roomName=" + roomName);
    }

    // 注册/注销在线状态与音视频状态监听
    private void observeChatState(boolean register) {
        // Register with true in onCreate and false in onDestroy; both services use the same
        // boolean to add or remove the listener.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, register);
        AVChatManager.getInstance().observeAVChatState(avChatStateListener, register);
    }


    /**
     * 播放合成的音频数据
     */
    private void playAudioMixing(String audioFilePath) {
        // Local playback volume is lower than the send volume, so the remote side hears the clip
        // at full level.
        AVChatManager.getInstance().setAudioMixingPlaybackVolume(0.8f);
        AVChatManager.getInstance().setAudioMixingSendVolume(1f);
        // 启动混音
        boolean play = AVChatManager.getInstance().startAudioMixing(audioFilePath, false, false, 1, 0.8f);
        DebugLog.info("RobotAVChat", "onAudioMixingStart, mixResult=" + play);
        if (play) {
            nextButton.setClickable(false);
            // The index moves forward only after playback has started, and stops at the last
            // entry. With 3 crafts, playing index 0 moves it to 1 ("下一步"), playing 1 moves it to
            // 2 ("下一步"), and playing 2 leaves it at 2 ("结束面签"), so every line is read.
            boolean lastPlayed = craftIndex == crafts.size() - 1;
            if (craftIndex < (crafts.size() - 1)) craftIndex++;
            if (lastPlayed) {
                nextButton.setText("结束面签");
                return;
            } else {
                nextButton.setText("下一步");
            }
        }
        // Runs even when mixing failed. It synthesizes the clip for the index that is now current,
        // so the next click has a file ready. Once the last entry starts playing it is skipped, so
        // that entry's file is not rewritten while it plays.
        synthesizeSpeech();
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {


        // The button text acts as the state: with one line ["A"], the first tap plays A,
        // playAudioMixing sees it is the last and sets "结束面签", and the second tap submits.
        if (v.getId() == R.id.btn_next) {
            if (crafts.size() > 0) {  //判断话术集合是否为空

                if (nextButton.getText().equals("结束面签")) {
                    submitResult();

                } else {

                    // Stopping any current mix first keeps a clip that is still playing from
                    // overlapping the new one.
                    AVChatManager.getInstance().stopAudioMixing();
                    speechCraftView.setText(crafts.get(craftIndex));
                    // Captured before playAudioMixing, because that method calls synthesizeSpeech,
                    // which changes audioPath to the next line's file.
                    currentAudioPath = audioPath;
                    playAudioMixing(currentAudioPath);

                }

            } else {
                // An empty list leaves the button text unchanged, so every tap just repeats this
                // toast.
                Toast.makeText(this, "未获取到机器面前话术", Toast.LENGTH_SHORT).show();
            }


        }

        if (v.getId() == R.id.tv_cancel) {
            Intent intent = new Intent();
            intent.putExtra("complete", false);
            setResult(RESULT_OK, intent);
            // Cancel is one of the ways the screen closes, since the back key is ignored.
            YWRobotSignChatActivity.this.finish();
        }
    }

    /**
     * 暂停发送本地音视频数据
     */
    public void muteLocalMedia() {
        // Only mutes tracks that are not already muted, and records that it did so, so a later
        // unmute does not turn on a track that was muted elsewhere.
        if (!AVChatManager.getInstance().isLocalVideoMuted()) {
            AVChatManager.getInstance().muteLocalVideo(true);
            localVideoMutedByApp = true;
        }
        if (!AVChatManager.getInstance().isLocalAudioMuted()) {
            AVChatManager.getInstance().muteLocalAudio(true);
            localAudioMutedByApp = true;
        }
    }

    /**
     * 恢复发送本地音视频数据
     */
    public void unmuteLocalMedia() {
        // Each flag is cleared after unmuting, so repeated resume calls do nothing until another
        // pause mutes the tracks again.
        if (localVideoMutedByApp) {
            AVChatManager.getInstance().muteLocalVideo(false);
            localVideoMutedByApp = false;
        }
        if (localAudioMutedByApp) {
            AVChatManager.getInstance().muteLocalAudio(false);
            localAudioMutedByApp = false;
        }
    }

}
