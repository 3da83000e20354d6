/*
 * Runs one self-service video signing session. After the permission callback, it sets up speech,
 * the click handlers and, one second later, a camera preview. The start button fetches the
 * question list. beginSign then starts recording to a file, schedules a screenshot screen for 15 s
 * later and starts a 30-minute chronometer. The next button steps currentStatus through 1 (reading
 * questions), 2 (last question), 3 (finished), 4 (recording) and 5 (replay). In state 5 the file
 * is uploaded through NOSUpload, first an init call and then a resumable HTTPS put on a worker
 * thread, and the result is saved to the server. On success it sends an EventBus message and a
 * local broadcast, then finishes. The request and upload modes share one loading dialog, and
 * dismissing that dialog cancels any upload executor that is running.
 */
package com.ellezo.remotesign.sign.autosign;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.TTSCombine.TTSManager;
import com.ellezo.remotesign.bean.result.AutoSignSaveResult;
import com.ellezo.remotesign.bean.result.SignQuestionResult;
import com.ellezo.remotesign.common.callback.NoDoubleClickListener;
import com.ellezo.remotesign.message.SignSuccessMessage;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.request.upload.NOSUpload;
import com.ellezo.remotesign.request.upload.NOSUploadHandler;
import com.ellezo.remotesign.sign.autosign.screenshot.ScreenShotActivity;
import com.ellezo.remotesign.sign.autosign.screenshot.ScreenShotTask;
import com.ellezo.remotesign.utils.Commons;
import com.ellezo.remotesign.utils.FileUtils;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.nim.avchatkit.common.util.ScreenUtil;
import com.netease.transcoding.player.MediaPlayerAPI;
import com.netease.transcoding.record.MediaRecord;
import com.netease.transcoding.record.MessageHandler;
import com.netease.vcloud.video.effect.VideoEffect;
import com.netease.vcloud.video.render.NeteaseView;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 自助面签页面
 */
public class AutoSignActivity extends Activity implements PermissionCallback, QuestionPlayListener, MessageHandler {

    /**
     * Used only by the preview-success log in handleMessage.
     */
    private static final String TAG = AutoSignActivity.class.getSimpleName();

    /**
     * The camera preview renders here while recording. After stopRecord, the recorded file plays
     * back in the same view.
     */
    private NeteaseView mVideoView;
    private Chronometer mSignTimeCm;
    private RelativeLayout mAutoSignStartRl;
    private RelativeLayout mAutoSigningRl;
    private ImageView mAutoSignStartTv;
    private ProgressBar mAutoSignProgressPb;
    private TextView mAutoSignQuestionTv;
    private TextView mAutoSignNextTv;
    private TextView mAutoSignEndTv;
    private ImageView mVideoPlayIv;
    /**
     * Reminder panel that the close button hides.
     */
    private LinearLayout mAutoSignRemindLl;
    private ImageButton mCloseRemindIb;
    private ImageButton mChangeCameraIb;

    // loading弹框
    private Dialog mLoadingDialog;
    /**
     * These views live inside the shared loading dialog. They are assigned only when
     * showLoadingDialog or showUploadDialog first inflates it, so they stay null until one of
     * those runs.
     */
    private TextView mLoadingMsgTv;
    private ProgressBar mUploadVideoPb;
    private TextView mUploadVideoTv;
    private ProgressBar mRequestLoadingPb;
    // 错误提示弹框
    private Dialog mErrorDialog;
    private TextView mErrorMsgTv;

    /**
     * Created in beginSign. onDestroy cancels both the task and its timer, so the screenshot
     * screen cannot open after this activity is gone.
     */
    private ScreenShotTask mScreenShotTask;// 截屏
    private Timer mScreentShotTimer = null;// 延时截屏
    // 语音合成
    private TTSManager mTTSManager;
    /**
     * Created by initRecoder. The overtime handler, the end dialog, stopRecord and onDestroy set
     * it back to null, so every user checks it for null. beginSign and restoreAutoSignStatus
     * create it again.
     */
    private MediaRecord mMediaRecord = null;
    /**
     * Written only from recorder messages 5 and 6 in handleMessage.
     */
    private volatile boolean mRecording = false;

    //播放器
    private MediaPlayerAPI mVideoPlayer;
    /**
     * stopRecord and restoreAutoSignStatus both reset this to 0. Only handleVideoStatus moves it
     * to 1 or 2.
     */
    private int mVideoPlayStatus = 0;// 0:没播放，1:播放中，2:暂停中
    /**
     * One-based. The question shown is at list index currentQuestionNo - 1, and the progress bar
     * is set to this value directly.
     */
    private int currentQuestionNo = 1;// 当前问题序号 依次累加
    private int currentStatus = 0;// 当前面签状态 0:未开始面签 1:进行中 2:最后一道面签问题 3:已播放完毕 4:录制中 5:播放录制视频
    private String signOn;// 借款合同编号
    /**
     * Comes from FileUtils in beginSign. restoreAutoSignStatus deletes the file and then clears
     * this path.
     */
    private String videoFilePath;// 录制视频文件路径
    private String bankCode;//银行Code
    /**
     * Bucket, object and token are filled by the fileUploadInit success callback. They must be set
     * before httpUpload reads them in the put call.
     */
    private String mBucket;
    private String mObject;
    private String mNosToken;
    /**
     * Set from the file length in uploadInit and sent as reportOther.videoSize when the result is
     * saved.
     */
    private long videoSize;// 录制视屏大小
    /**
     * The accid and token come from the intent extras and are copied into the NOSUpload config on
     * every upload.
     */
    private String accid;
    private String token;
    /**
     * Any other value, including the -1 default when the extra is missing, gives 360x240 at 20
     * fps.
     */
    private int mRobotQuality;// 2、3 对应更高的分辨率，其他取默认分辨率
    /**
     * Starts empty and is replaced by the server list in beginSign. Each item's result is set to 1
     * just before saving.
     */
    private List<SignQuestionResult.SignQuestion> mSignQuestionList = new ArrayList<>();
    /**
     * Passed to startVideoPreviewEx every time the recorder is created. switchCamera changes only
     * the live camera and not this field, so a recreated recorder goes back to the camera chosen
     * in the intent.
     */
    private boolean isFrontCamera;
    private NOSUpload nosUpload;

    /**
     * Returned from getPermissions for PermissionRequester to request.
     */
    private String[] permissions = new String[]{
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    private static final int PERMISSIONS_REQUESTCODE = 101;

    /**
     * Created in onCreate. It also decides whether onRequestPermissionsResult consumes a result.
     */
    private PermissionRequester mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for the whole session, so recording is not interrupted by the screen
        // timing out.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_layout_auto_sign);
        signOn = getIntent().getStringExtra("autosign_signon");
        bankCode = getIntent().getStringExtra("autosign_bankcode");
        accid = getIntent().getStringExtra("nim_accid");
        token = getIntent().getStringExtra("nim_token");
        mRobotQuality = getIntent().getIntExtra("video_quality", -1);
        isFrontCamera = getIntent().getBooleanExtra("autosign_camera", false);
        // Only binds the views here. Click listeners, speech and the recorder wait for
        // onPermissionGranted, so nothing is clickable before permissions are settled.
        initView();
        nosUpload = NOSUpload.getInstace(getApplication());
        mPermissionHelper = new PermissionRequester(this, this);
        // The outcome arrives through onPermissionGranted or onPermissionDenied.
        mPermissionHelper.requestPermissions();
    }

    /**
     * Replaces any existing manager with a new one. This activity is passed as the
     * QuestionPlayListener, so playback failures come back through onPlayerFailed and
     * onNetworkError. It is called on permission grant, before re-speaking after a failed read,
     * and from the play-failed dialog.
     */
    private void initTTS() {
        mTTSManager = new TTSManager();
        mTTSManager.startConfig(this, this);
    }

    private void initView() {
        mVideoView = (NeteaseView) findViewById(R.id.nv_antosign_vediocontent);
        mAutoSignStartRl = (RelativeLayout) findViewById(R.id.rl_autosign_begin);
        mAutoSigningRl = (RelativeLayout) findViewById(R.id.rl_autosign_signing);
        mAutoSignStartTv = (ImageView) findViewById(R.id.iv_antosign_begin);
        mAutoSignProgressPb = (ProgressBar) findViewById(R.id.pb_antosign_progress);
        mAutoSignQuestionTv = (TextView) findViewById(R.id.tv_autosign_question);
        mAutoSignNextTv = (TextView) findViewById(R.id.tv_autosign_next);
        mAutoSignEndTv = (TextView) findViewById(R.id.tv_autosign_end);
        mVideoPlayIv = (ImageView) findViewById(R.id.iv_autosign_play);
        mSignTimeCm = (Chronometer) findViewById(R.id.cm_autosign_time);
        mAutoSignRemindLl = (LinearLayout) findViewById(R.id.ll_autosign_remind);
        mCloseRemindIb = (ImageButton) findViewById(R.id.ib_close_remind);
        mChangeCameraIb = (ImageButton) findViewById(R.id.ib_change_camera);
        // Initial state: the start panel is visible and the signing panel is hidden.
        changeBottonLayout(false);
    }

    /**
     * Sets the base to the current elapsed time, so the display counts from session start. Each
     * tick compares the elapsed time with 30 * 60 * 1000 = 1,800,000 ms. Once that is reached, it
     * stops and hides the timer, releases the recorder and shows the overtime dialog.
     * currentStatus is left unchanged.
     */
    private void initChronometer() {
        mSignTimeCm.setVisibility(View.VISIBLE);
        mSignTimeCm.setBase(SystemClock.elapsedRealtime());
        mSignTimeCm.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 30 * 60 * 1000) {
                    // The listener is removed first, so the teardown and the dialog run only once
                    // even if another tick arrives before stop() takes effect.
                    chronometer.setOnChronometerTickListener(null);
                    chronometer.stop();
                    chronometer.setVisibility(View.GONE);
                    if (mMediaRecord != null) {
                        mMediaRecord.stopRecord();
                        mMediaRecord.stopVideoPreview();
                        mMediaRecord.unInit();
                        mMediaRecord = null;
                    }
                    showSignOverTimeDialog();
                }
            }
        });
        mSignTimeCm.start();
    }

    /**
     * Its OK button only closes the dialog. The activity stays open with the recorder already
     * released.
     */
    private void showSignOverTimeDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = View.inflate(this, R.layout.dialog_sigin_error, null);
        TextView errorMsg = (TextView) view.findViewById(R.id.tv_error_dialog_msg);
        errorMsg.setText(getResources().getString(R.string.autosign_overtime));
        view.findViewById(R.id.tv_error_dialog_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // The size is applied after show(), as in the other dialogs here, fixing the window at 250
        // by 150 dp.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ScreenUtil.dip2px(150);
        params.width = ScreenUtil.dip2px(250);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Builds the recorder with this activity as its MessageHandler, so its events arrive in
     * handleMessage. Exposure, beauty and filter strength are all zeroed, and the preview starts
     * in mVideoView. Recording itself starts only later, in beginSign.
     */
    private void initRecoder() {
        MediaRecord.MediaRecordPara mediaRecordPara = new MediaRecord.MediaRecordPara();
        mediaRecordPara.setAppKey("YOUR_APP_KEY");
        mediaRecordPara.setContext(getApplicationContext());
        mediaRecordPara.setMessageHandler(this);

        mMediaRecord = new MediaRecord(mediaRecordPara);
        mMediaRecord.setExposureCompensation(0);
        mMediaRecord.setBeautyLevel(0);
        mMediaRecord.setFilterStrength(0.0f);
        mMediaRecord.setFilterType(VideoEffect.FilterType.clean);

        MediaRecord.VideoPara videoPara = new MediaRecord.VideoPara();
        videoPara.setHeight(getHeightByConfig()); //您可以设置多种不同的分辨率
        videoPara.setWidth(getWidthByConfig());
        videoPara.setFps(getFpsByConfig());
        // The bitrate is width * height * fps * 11 / 100 in integer math. The default 360 * 240 *
        // 20 * 11 / 100 gives 190,080. Quality 3 gives 640 * 480 * 30 * 11 / 100 = 1,013,760. The
        // largest product, 101,376,000, still fits in an int.
        videoPara.setBitrate(getWidthByConfig() * getHeightByConfig() * getFpsByConfig() * 11 / 100);
        mMediaRecord.startVideoPreviewEx(mVideoView, isFrontCamera, videoPara);
    }

    /**
     * Quality 2 selects 360 and quality 3 selects 480. Anything else keeps 240.
     */
    private int getHeightByConfig() {
        int height = 240;
        switch (mRobotQuality) {
            case 2:
                height = 360;
                break;
            case 3:
                height = 480;
                break;
        }
        return height;
    }

    /**
     * Paired with getHeightByConfig: quality 2 gives 480x360 and quality 3 gives 640x480, with
     * width always the larger side.
     */
    private int getWidthByConfig() {
        int width = 360;
        switch (mRobotQuality) {
            case 2:
                width = 480;
                break;
            case 3:
                width = 640;
                break;
        }
        return width;
    }

    /**
     * Quality 2 gives 25 fps, quality 3 gives 30 fps, and anything else gives 20 fps.
     */
    private int getFpsByConfig() {
        int fps = 20;
        switch (mRobotQuality) {
            case 2:
                fps = 25;
                break;
            case 3:
                fps = 30;
                break;
        }
        return fps;
    }

    /**
     * Runs once, from onPermissionGranted, after initTTS has created mTTSManager. The question
     * flow relies on that order.
     */
    private void initEvent() {
        mAutoSignStartRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化面签问题
                showLoadingDialog(getResources().getString(R.string.autosign_dialog_load_question));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("bankCode", bankCode);
                jsonObject.put("signOn", signOn);
                RetrofitHelper.getInstance().create(RequestService.class).getAutoSignQuestion(jsonObject)
                        .enqueue(new Callback<SignQuestionResult>() {
                            @Override
                            public void onResponse(Call<SignQuestionResult> call, Response<SignQuestionResult> response) {
                                SignQuestionResult signQuestionResult = response.body();
                                // When Commons.handleTokenResult returns true, the callback stops
                                // here and the loading dialog is left as it is.
                                if (Commons.handleTokenResult(signQuestionResult)) {
                                    return;
                                }
                                // A response counts as success only when the HTTP call succeeded,
                                // the body is present and its code equals "0".
                                if (response.isSuccessful() && signQuestionResult != null && "0".equals(signQuestionResult.getCode())) {
                                    // An empty list is reported as an error and never reaches
                                    // beginSign.
                                    if (signQuestionResult.getData().getSignQuestionList().isEmpty()) {
                                        dismissLoadingDialog();
                                        showAutoSignError("获取面签问题为空，请稍后重试");
                                    } else {
                                        beginSign(signQuestionResult.getData().getSignQuestionList());
                                    }
                                } else {
                                    dismissLoadingDialog();
                                    // Shows the server's msg when a body exists. showAutoSignError
                                    // uses its default text if that msg is empty.
                                    showAutoSignError(signQuestionResult != null ? signQuestionResult.getMsg() : "获取面签问题失败，请稍后重试");
                                }
                            }

                            @Override
                            public void onFailure(Call<SignQuestionResult> call, Throwable t) {
                                dismissLoadingDialog();
                                // Timeouts get their own message about checking the network. All
                                // other failures share a generic retry message.
                                if (t instanceof SocketTimeoutException) {
                                    showAutoSignError("获取面签问题超时，请检查网络后重试");
                                } else {
                                    showAutoSignError("获取面签问题失败，请稍后重试");
                                }
                            }
                        });
            }
        });
        // 放弃面签
        mAutoSignEndTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In state 5, handleSignStatus case 4 has relabelled this button as "sign again",
                // so it resets the session instead of asking to quit.
                if (currentStatus == 5) {// 重新面签
                    restoreAutoSignStatus();
                } else {
                    showAutoSignEndDialog();
                }
            }
        });

        // 录制视频播放
        mVideoPlayIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVideoStatus();
            }
        });
        // 关闭提示
        mCloseRemindIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAutoSignRemindLl.setVisibility(View.GONE);
            }
        });
        // 切换摄像头
        mChangeCameraIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }

    /**
     * 切换摄像头
     */
    private void switchCamera() {
        // Does nothing when no recorder exists. beginSign hides this button during a session and
        // restoreAutoSignStatus shows it again.
        if(mMediaRecord != null) {
            mMediaRecord.switchCamera();
        }
    }

    /**
     * 处理播放录制视频状态
     */
    private void handleVideoStatus() {
        // A three-way toggle. From 0 it starts playback, and it stays at 0 with a toast if start()
        // returns false. From 1 it pauses and moves to 2. From 2 it resumes and moves back to 1.
        // State 2 is reached only through case 1 with a non-null player, and restoreAutoSignStatus
        // resets the state to 0 when it nulls the player, so case 2 can call the player directly.
        switch (mVideoPlayStatus) {
            case 0:
                if (mVideoPlayer != null) {
                    if (!mVideoPlayer.start()) {
                        Toast.makeText(getApplication(), "不支持的视频格式或分辨率", Toast.LENGTH_SHORT).show();
                    } else {
                        mVideoPlayStatus = 1;
                        mVideoPlayIv.setImageResource(R.mipmap.allimage_machinefaceplay);
                    }
                }
                break;
            case 1:
                if (mVideoPlayer != null) {
                    mVideoPlayStatus = 2;
                    mVideoPlayer.pause();
                    mVideoPlayIv.setImageResource(R.mipmap.allimage_machinefacepause);
                }
                break;
            case 2:
                mVideoPlayStatus = 1;
                mVideoPlayer.resume();
                mVideoPlayIv.setImageResource(R.mipmap.allimage_machinefaceplay);
                break;
            default:
                break;
        }
    }

    /**
     * Confirming stops the preview and recording, releases the recorder, stops speech and closes
     * the activity. Cancel only closes the dialog.
     */
    private void showAutoSignEndDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = View.inflate(this, R.layout.dialog_auto_sigin_end, null);
        view.findViewById(R.id.tv_autosign_end_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_autosign_end_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaRecord != null) {
                    mMediaRecord.stopVideoPreview();
                    mMediaRecord.stopRecord();
                    mMediaRecord.unInit();
                    mMediaRecord = null;
                }
                if (mTTSManager != null) {
                    mTTSManager.stop();
                    mTTSManager = null;
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ScreenUtil.dip2px(150);
        params.width = ScreenUtil.dip2px(250);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The order matters. The camera switch is hidden and the list stored, and a screenshot is
     * scheduled 15,000 ms later on the Timer's thread. The loading dialog closes, the timer starts
     * and the panels swap. Recording begins only if a file path was obtained, and the first
     * question is then read.
     */
    private void beginSign(ArrayList<SignQuestionResult.SignQuestion> signQuestionList) {
        mChangeCameraIb.setVisibility(View.GONE);
        mSignQuestionList = signQuestionList;
        mScreentShotTimer = new Timer();
        mScreenShotTask = new ScreenShotTask(mScreenShotLisenter);
        mScreentShotTimer.schedule(mScreenShotTask, 15 * 1000);
        dismissLoadingDialog();
        initChronometer();
        changeBottonLayout(true);
        videoFilePath = FileUtils.getVideoFilePath(this, "");
        if (!TextUtils.isEmpty(videoFilePath)) {
            // The recorder can be null here if the one-second delayed creation in
            // onPermissionGranted has not run yet, or if the overtime handler released it.
            if (mMediaRecord == null) {
                initRecoder();
            }
            mMediaRecord.startRecord(videoFilePath);
        }
        setSignQuestions();
    }

    /**
     * 设置面签问题信息
     */
    private void setSignQuestions() {
        // For three questions the bar max is 3 and progress starts at 1. Tapping the question text
        // re-reads it when speech is idle, recreating the TTS manager first if the last read
        // failed.
        if (!mSignQuestionList.isEmpty()) {
            mAutoSignProgressPb.setVisibility(View.VISIBLE);
            mAutoSignProgressPb.setMax(mSignQuestionList.size());
            mAutoSignProgressPb.setProgress(1);
            mAutoSignQuestionTv.setText(mSignQuestionList.get(0).getQuestionText());
            mAutoSignQuestionTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTTSManager != null && !mTTSManager.isSpeaking()) {
                        if (mTTSManager.isSpeakFailed(false)) { // 聚合播放失败,切换
                            initTTS();
                        }
                        mTTSManager.speak(mAutoSignQuestionTv.getText().toString());
                    }
                }
            });
            // mTTSManager is non-null here because initTTS runs before initEvent attaches the
            // start button listener.
            mTTSManager.speak(mSignQuestionList.get(0).getQuestionText());
            // With a single question the status goes straight to 2, the last-question state. With
            // four questions it is 1.
            currentStatus = currentQuestionNo == mSignQuestionList.size() ? 2 : 1;
            mAutoSignNextTv.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    handleSignStatus();
                }
            });
        }
    }

    /**
     * 根据不同的处理情况处理面签问题及按钮状态
     */
    private void handleSignStatus() {
        // Each tap of the next button does one step. Case 1 advances only when speech is idle and
        // has not failed. For example, with three questions, a tap at question 1 moves to 2, and a
        // tap at 2 moves to 3, which equals the size and sets status 2. Case 2 waits for speech to
        // end, then shows the closing prompt and removes the replay icon and tap. Case 3 only
        // relabels, because recording has run since beginSign. Case 4 stops recording and loads
        // the replay. Case 5 uploads, or saves directly if an earlier upload already succeeded.
        switch (currentStatus) {
            case 1:// 正常面签
                if (!mTTSManager.isSpeaking() && !mTTSManager.isSpeakFailed(true) && currentQuestionNo <= mSignQuestionList.size()) {
                    currentQuestionNo++;
                    mAutoSignProgressPb.setProgress(currentQuestionNo);
                    mAutoSignQuestionTv.setText(mSignQuestionList.get(currentQuestionNo - 1).getQuestionText());
                    mTTSManager.speak(mSignQuestionList.get(currentQuestionNo - 1).getQuestionText());
                    if (currentQuestionNo == mSignQuestionList.size()) {
                        currentStatus = 2;
                    }
                }
                break;
            case 2:// 最后一题
                if (mTTSManager != null && mTTSManager.isSpeaking()) {
                    return;
                }
                mAutoSignProgressPb.setVisibility(View.GONE);
                mAutoSignQuestionTv.setCompoundDrawables(null, null, null, null);
                mAutoSignQuestionTv.setCompoundDrawablePadding(0);
                mAutoSignQuestionTv.setText(getResources().getString(R.string.autosign_dialog_question_end));
                mAutoSignQuestionTv.setOnClickListener(null);
                currentStatus = 3;
                break;
            case 3:// 面签完毕
                mAutoSignQuestionTv.setText(getResources().getString(R.string.autosign_dialog_recording));
                mAutoSignNextTv.setText(getResources().getString(R.string.autosign_record_end));
                currentStatus = 4;
                break;
            case 4:// 录制结束
                mAutoSignQuestionTv.setText(getResources().getString(R.string.autosign_dialog_record_replay));
                mAutoSignNextTv.setText(getResources().getString(R.string.autosign_sign_end));
                mAutoSignEndTv.setText(getResources().getString(R.string.autosign_resign));
                currentStatus = 5;
                mSignTimeCm.stop();
                mSignTimeCm.setVisibility(View.GONE);
                // Cleared before each new recording, so case 5 uploads this file rather than
                // reusing an earlier success.
                isUploadCompleted = false;
                stopRecord();
                break;
            case 5:// 面签完成
                if (isUploadCompleted) {//上传成功，直接保存面签结果
                    saveAutoSignResult();
                } else {//上传失败，重新上传
                    uploadVideoFile(videoFilePath);
                }
                break;
        }
    }

    /**
     * Releases the recorder before initialising the player on the same view. The player is loaded
     * with the one file path but not started. The play icon, in state 0, starts it on the first
     * tap.
     */
    private void stopRecord() {
        if (mMediaRecord != null) {
            mMediaRecord.stopRecord();
            mMediaRecord.stopVideoPreview();
            mMediaRecord.unInit();
            mMediaRecord = null;
        }
        mVideoPlayStatus = 0;
        mVideoPlayIv.setImageResource(R.mipmap.allimage_machinefacepause);
        mVideoPlayIv.setVisibility(View.VISIBLE);
        mVideoPlayer = MediaPlayerAPI.getInstance();
        mVideoPlayer.init(getApplicationContext(), new String[]{videoFilePath}, mVideoView);
    }

    /**
     * The dialog switches to upload mode before the path is checked.
     */
    private void uploadVideoFile(String videoFilePath) {
        showUploadDialog(getResources().getString(R.string.autosign_dialog_upload_result));
        if (!TextUtils.isEmpty(videoFilePath)) {
            File videoFile = new File(videoFilePath);
            doHttpUpload(videoFile);
        }
    }

    /**
     * 直接开启网络上传
     *
     * @param videoFile
     */
    private void doHttpUpload(File videoFile) {
        // A missing file and a zero-length file both get the same message asking the user to sign
        // again. Only a non-empty file reaches uploadInit.
        if (videoFile == null || !videoFile.exists()) {
            dismissLoadingDialog();
            showAutoSignError("面签视频录制失败，请重新面签！");
        } else {
            if (videoFile.length() <= 0) {
                dismissLoadingDialog();
                showAutoSignError("面签视频录制失败，请重新面签！");
            } else {
                uploadInit(videoFile);
            }
        }
    }

    /**
     * Holds the running put while it is in progress. The upload callbacks clear it, and dismissing
     * the loading dialog or pressing back cancels it.
     */
    private NOSUpload.UploadExecutor executor = null;

    // 上传进度
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1 && msg.what > 0) {
                Log.e("上传进度", "=" + msg.what + "%");
                mUploadVideoPb.setProgress(msg.what);
            }
        }
    };

    /**
     * Configures NOSUpload with this user's accid and token on every attempt. The object is named
     * signOn + ".mp4".
     */
    private void uploadInit(File file) {
        // 初始化上传
        NOSUpload.Config config = new NOSUpload.Config();
        config.appKey = "YOUR_APP_KEY";
        config.accid = accid;
        config.token = token;
        nosUpload.setConfig(config);

        String fileName = file.getName();
        videoSize = file.length();
        String objectName = signOn + ".mp4";
        int fileUploadType = -1;
        int expireSec = -1;
        // Adds a slash only when the base URL lacks a trailing one. Both "…/api/" and "…/api"
        // become "…/api/nim/callback".
        String callbackUrl = RetrofitHelper.getInstance().getBaseUrl().endsWith("/") ?
                RetrofitHelper.getInstance().getBaseUrl() + "nim/callback" :
                RetrofitHelper.getInstance().getBaseUrl() + "/nim/callback";
        nosUpload.fileUploadInit(fileName, objectName, expireSec, fileUploadType, callbackUrl, null, -1, null, new NOSUploadHandler.UploadInitCallback() {
            @Override
            public void onSuccess(String newToken, String bucketName, String objectName2) {
                mNosToken = newToken;
                mBucket = bucketName;
                mObject = objectName2;
                httpUpload(file);
            }

            @Override
            public void onFail(final int code, String message) {
                // Posted to the UI thread before any dialog is touched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        showAutoSignError("上传初始化失败，请稍后重试！(错误码：" + code + ")");
                    }
                });
            }
        });
    }

    /**
     * Runs the put on a new thread. Resume state is kept per file: the saved context is read
     * first, and each new context is saved as it is created. A retry after failure or cancel
     * therefore continues from the last saved point.
     */
    private void httpUpload(final File file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 读取断点 ,下次从断点开始继续传
                String context = nosUpload.getUploadContext(file);
                // A null or empty stored context is passed as null, which starts a fresh upload.
                if (context == null || context.equals("")) {
                    context = null;
                }
                try {
                    executor = nosUpload.putFileByHttps(file, context, mBucket, mObject, mNosToken, new NOSUploadHandler.UploadCallback() {
                        @Override
                        public void onUploadContextCreate(String oldContext, String newContext) {
                            // 保存下次断点，建议每次更新成功后更新此处的断点值
                            nosUpload.setUploadContext(file, newContext);
                        }

                        @Override
                        public void onProcess(long current, long total) {
                            // 更新进度
                            int progress = (int) (current * 1f / total * mUploadVideoPb.getMax());
                            mUploadVideoPb.setProgress(progress);
                            mUploadVideoTv.setText("当前进度：" + progress + "%");
                        }

                        @Override
                        public void onSuccess(final CallRet ret) {
                            // 上传成功
                            isUploadCompleted = true;
                            // Cleared before saveAutoSignResult, because that method re-shows the
                            // loading dialog. The re-show dismisses the dialog first, which would
                            // otherwise cancel this executor.
                            executor = null;
                            // 清除上传状态
                            nosUpload.setUploadContext(file, "");
                            saveAutoSignResult();
                        }

                        @Override
                        public void onFailure(final CallRet ret) {
                            // 上传失败
                            isUploadCompleted = false;
                            executor = null;
                            // On failure or cancel the bar and text go back to 0 before the error
                            // shows. showUploadDialog does not reset them itself.
                            mUploadVideoPb.setProgress(0);
                            mUploadVideoTv.setText("当前进度：0%");
                            dismissLoadingDialog();
                            showAutoSignError("视频上传失败，请稍后重试");
                        }

                        @Override
                        public void onCanceled(final CallRet ret) {
                            // cancel完成
                            isUploadCompleted = false;
                            executor = null;
                            mUploadVideoPb.setProgress(0);
                            mUploadVideoTv.setText("当前进度：0%");
                            dismissLoadingDialog();
                            showAutoSignError("视频上传失败，请稍后重试");
                        }
                    });
                    // Blocks this worker thread until the put finishes. Any exception from the put
                    // or the wait is reported on the UI thread below.
                    executor.join();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingDialog();
                            showAutoSignError("视频上传失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Set true after a successful put, and false on failure, on cancel and when a new recording
     * stops. Case 5 of handleSignStatus uses it to skip re-uploading when only the save step
     * failed.
     */
    private boolean isUploadCompleted = false;

    /**
     * 保存面签结果
     */
    private void saveAutoSignResult() {
        showLoadingDialog("面签报告保存中");
        updateQuestionStatus();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("signOn", signOn);
        jsonObject.put("status", "2");
        jsonObject.put("questionList", mSignQuestionList);
        JSONObject reprotOther = new JSONObject();
        reprotOther.put("videoSize", videoSize);
        jsonObject.put("reportOther", reprotOther);

        RetrofitHelper.getInstance().create(RequestService.class).saveAutoSignResult(jsonObject)
                .enqueue(new Callback<AutoSignSaveResult>() {
                    @Override
                    public void onResponse(Call<AutoSignSaveResult> call, Response<AutoSignSaveResult> response) {
                        AutoSignSaveResult autoSignSaveResult = response.body();
                        if (Commons.handleTokenResult(autoSignSaveResult)) {
                            return;
                        }
                        if (response.isSuccessful() && autoSignSaveResult != null && "0".equals(autoSignSaveResult.getCode())) {
                            dismissLoadingDialog();
                            showSignSuccessView();
                        } else {
                            dismissLoadingDialog();
                            showAutoSignError(autoSignSaveResult != null ? autoSignSaveResult.getMsg() : "面签报告保存失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<AutoSignSaveResult> call, Throwable t) {
                        dismissLoadingDialog();
                        if (t instanceof SocketTimeoutException) {
                            showAutoSignError("面签报告保存超时，请检查网络后重试");
                        } else {
                            showAutoSignError("面签报告保存失败，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 显示面签成功页面
     */
    private void showSignSuccessView() {
        if (mVideoPlayer != null) {
            mVideoPlayer.pause();
        }
        Toast.makeText(this, "谢谢您的配合，此次面签已结束。", Toast.LENGTH_SHORT).show();
        // 更新合同列表
        EventBus.getDefault().post(new SignSuccessMessage(true, signOn));
        Intent intent = new Intent("sign_result_filter");
        intent.putExtra("sign_result_no", signOn);
        LocalBroadcastManager.getInstance(AutoSignActivity.this).sendBroadcast(intent);
        finish();
    }

    /**
     * 更新面签问题状态
     */
    private void updateQuestionStatus() {
        // A null or empty list is left untouched.
        if (mSignQuestionList != null && !mSignQuestionList.isEmpty()) {
            for (SignQuestionResult.SignQuestion signQuestion : mSignQuestionList) {
                signQuestion.setResult(1);
            }
        }
    }

    /**
     * true shows the signing panel and labels the end button; false shows the start panel. The end
     * button's label is not changed on false.
     */
    private void changeBottonLayout(boolean change) {
        if (change) {
            mAutoSignEndTv.setText(getResources().getString(R.string.autosign_end));
        }
        mAutoSignStartRl.setVisibility(change ? View.GONE : View.VISIBLE);
        mAutoSigningRl.setVisibility(change ? View.VISIBLE : View.GONE);
    }

    /**
     * ScreenShotTask calls this when the timer fires. The screenshot screen receives the same
     * signOn.
     */
    private ScreenShotTask.onTimeEndLisenter mScreenShotLisenter = new ScreenShotTask.onTimeEndLisenter() {
        @Override
        public void onStartScreenShot() {
            takeScreenShot();
        }
    };

    /**
     * 显示加载提示弹框
     *
     * @param msg
     */
    private void showLoadingDialog(String msg) {
        if (!isFinishing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (mLoadingDialog.getWindow() != null) {
                    mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                View view = View.inflate(this, R.layout.dialog_auto_sign, null);
                mLoadingMsgTv = (TextView) view.findViewById(R.id.tv_autosign_dialog_msg);
                mRequestLoadingPb = (ProgressBar) view.findViewById(R.id.pb_antosign_request_loading);
                mUploadVideoPb = (ProgressBar) view.findViewById(R.id.pb_antosign_upload_progress);
                mUploadVideoTv = (TextView) view.findViewById(R.id.tv_upload_progress);
                mUploadVideoPb.setMax(100);
                mLoadingDialog.setContentView(view);
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (executor != null) {
                            executor.cancel();
                        }
                    }
                });
            } else if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mRequestLoadingPb.setVisibility(View.VISIBLE);
            mUploadVideoPb.setVisibility(View.GONE);
            mUploadVideoTv.setVisibility(View.GONE);
            mLoadingMsgTv.setText(msg);
            mLoadingDialog.show();
        }
    }

    /**
     * 显示上传弹框
     *
     * @param msg
     */
    private void showUploadDialog(String msg) {
        if (!isFinishing()) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new Dialog(this);
                mLoadingDialog.setCancelable(true);
                mLoadingDialog.setCanceledOnTouchOutside(false);
                mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (mLoadingDialog.getWindow() != null) {
                    mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                View view = View.inflate(this, R.layout.dialog_auto_sign, null);
                mLoadingMsgTv = (TextView) view.findViewById(R.id.tv_autosign_dialog_msg);
                mRequestLoadingPb = (ProgressBar) view.findViewById(R.id.pb_antosign_request_loading);
                mUploadVideoPb = (ProgressBar) view.findViewById(R.id.pb_antosign_upload_progress);
                mUploadVideoTv = (TextView) view.findViewById(R.id.tv_upload_progress);
                mUploadVideoPb.setMax(100);
                mLoadingDialog.setContentView(view);
                mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (executor != null) {
                            executor.cancel();
                        }
                    }
                });
            } else if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mRequestLoadingPb.setVisibility(View.GONE);
            mUploadVideoPb.setVisibility(View.VISIBLE);
            mUploadVideoTv.setVisibility(View.VISIBLE);
            mLoadingMsgTv.setText(msg);
            mLoadingDialog.show();
        }
    }

    /**
     * 显示错误信息弹框
     *
     * @param msg
     */
    public void showAutoSignError(String msg) {
        if (mErrorDialog == null) {
            mErrorDialog = new Dialog(this);
            mErrorDialog.setCanceledOnTouchOutside(false);
            mErrorDialog.setCancelable(false);
            mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mErrorDialog.getWindow() != null) {
                mErrorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            View view = View.inflate(this, R.layout.dialog_sigin_error, null);
            view.findViewById(R.id.tv_error_dialog_OK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                }
            });
            mErrorMsgTv = (TextView) view.findViewById(R.id.tv_error_dialog_msg);
            mErrorDialog.setContentView(view);
        }
        mErrorMsgTv.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.sign_dialog_error_default) : msg);
        if (!isFinishing()) {
            mErrorDialog.show();
        }
    }

    /**
     * 恢复面签状态
     */
    private void restoreAutoSignStatus() {
        mChangeCameraIb.setVisibility(View.VISIBLE);
        currentQuestionNo = 1;
        mAutoSignNextTv.setText(getResources().getString(R.string.autosign_next));
        mVideoPlayStatus = 0;
        mVideoPlayIv.setVisibility(View.GONE);
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
            mVideoPlayer.unInit();
            mVideoPlayer = null;
        }
        initRecoder();
        if (!TextUtils.isEmpty(videoFilePath)) {
            File file = new File(videoFilePath);
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        videoFilePath = "";
        changeBottonLayout(false);
        if (mSignTimeCm != null) {
            mSignTimeCm.stop();
            mSignTimeCm.setVisibility(View.GONE);
        }
        currentStatus = 0;
        // Restores the speaker icon that case 2 of handleSignStatus removed, with 5 dp padding.
        mAutoSignQuestionTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_autosign_playrecordaudio, 0, 0, 0);
        mAutoSignQuestionTv.setCompoundDrawablePadding(ScreenUtil.dip2px(5));
        mAutoSignQuestionTv.setOnClickListener(null);
    }

    /**
     * Dismissing also runs the dialog's dismiss listener, which cancels any running upload.
     */
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Triggered from the screenshot Timer's thread 15 seconds after beginSign.
     */
    private void takeScreenShot() {
        Intent intent = new Intent(this, ScreenShotActivity.class);
        intent.putExtra("autosign_signon", signOn);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // While the loading or upload dialog is up, back closes it and cancels the upload instead
        // of leaving the activity.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
            if (executor != null) {
                executor.cancel();
                executor = null;
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the dialog references, cancels speech, stops the timer and cancels the screenshot
        // task and Timer so nothing fires later. It then releases the recorder and player, with
        // the player calls wrapped so an exception there cannot escape onDestroy.
        super.onDestroy();
        mLoadingDialog = null;
        mErrorDialog = null;
        if (mTTSManager != null) {
            mTTSManager.CancelTTS();
        }
        if (mSignTimeCm != null) {
            mSignTimeCm.stop();
            mSignTimeCm = null;
        }
        if (mScreenShotTask != null) {
            mScreenShotTask.cancel();
            mScreenShotTask = null;
        }
        if (mScreentShotTimer != null) {
            mScreentShotTimer.cancel();
            mScreentShotTimer = null;
        }
        if (mMediaRecord != null) {
            mMediaRecord.unInit();
            mMediaRecord = null;
        }
        try {
            if (mVideoPlayer != null) {
                mVideoPlayer.stop();
                mVideoPlayer.unInit();
                mVideoPlayer = null;
            }
            if (mMediaRecord != null) {
                mMediaRecord.stopRecord();
                mMediaRecord = null;
            }
        } catch (Exception e) {

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result that the helper does not consume goes to the default handling.
        if (!mPermissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Speech is set up first because the question flow uses it, and the listeners are attached
     * after. Recorder creation waits 1000 ms and is skipped if the activity is finishing or
     * beginSign has already created the recorder.
     */
    @Override
    public void onPermissionGranted() {
        initTTS();
        initEvent();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && mMediaRecord == null) {
                            initRecoder();
                        }
                    }
                });
            }
        }, 1000);
    }

    @Override
    public void onPermissionDenied() {
        // Both buttons close this activity. The positive button first opens this app's settings
        // page in a new task.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("请开启必要的权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", getPackageName(), null))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public int getRequestCode() {
        return 10001;
    }

    @Override
    public void onPlayerFailed() {
        showPlayFailedDialog();
    }

    /**
     * Retry creates a new TTS manager and reads the text currently in the question view again.
     * Cancel only closes the dialog.
     */
    private void showPlayFailedDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        View view = View.inflate(this, R.layout.dialog_auto_sigin_play_failed, null);
        view.findViewById(R.id.tv_autosign_end_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_autosign_end_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTTS();
                if (mTTSManager != null) {
                    mTTSManager.speak(mAutoSignQuestionTv.getText().toString());
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = ScreenUtil.dip2px(150);
        params.width = ScreenUtil.dip2px(250);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onNetworkError() {
        showAutoSignError("网络异常，请检测网络连接！");
    }

    /**
     * Receives recorder events because initRecoder registers this activity as the handler. Codes
     * -1, 2 and 3 close the activity after a toast. Codes 5 and 6 update mRecording. Code 6 reads
     * object as a Boolean stop-success flag.
     */
    @Override
    public void handleMessage(int messageID, Object object) {
        switch (messageID) {
            case -1:// 鉴权失败
                showToast("鉴权失败，请检查APPkey");
                finish();
                break;

            case 1:// 开启录制失败
                showToast("开启录制失败");
                break;

            case 2:// 开启相机失败
                showToast("开启相机失败，请检查相机权限");
                finish();
                break;

            case 3:// 开启录音失败
                showToast("开启录音失败，请检查麦克风权限");
                finish();
                break;

            case 4:// 开启预览成功
                Log.d(TAG, "开启预览成功");
                break;

            case 5:// 录制已开启
                showToast("录制已开启");
                mRecording = true;
                break;

            case 6:// 录制已停止
                if (!(Boolean) object) {
                    showToast("录制停止失败，删除录制文件");
                } else {
                    showToast("录制已停止");
                }
                mRecording = false;
                break;

            case 7:// 相机切换成功
                showToast("相机切换成功");
                break;

            case 8:// 不支持闪光灯
                showToast("不支持闪光灯");
                break;
        }
    }

    private void showToast(String msg) {
        // Uses the application context, so the toast can still appear when the calling case has
        // just called finish().
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
