/*
 * Drives a one-to-one video call for remote signing on the NetEase NIM audio/video SDK: it logs
 * in, places calls, accepts incoming ones, joins named rooms and turns SDK callbacks into calls on
 * the sign presenter. Shared state is the AVChatController built in the constructor, the call
 * data, the room name saved by joinRoom and the AVChatProfile chatting flag. The presenter must be
 * set before any observer fires, since every callback uses it without a null check. destory ends a
 * session; only the constructor registers with EventBus, so quit and focus messages stop reaching
 * an instance after its first teardown.
 */
package com.ellezo.remotesign.sign;

import android.content.Context;
import android.os.SystemClock;

import com.ellezo.remotesign.common.callback.JoinRoomCallback;
import com.ellezo.remotesign.message.FocusMessage;
import com.ellezo.remotesign.message.QuitMessage;
import com.ellezo.remotesign.sign.launch.presenter.ILaunchSignPresenter;
import com.netease.nim.avchatkit.AVChatProfile;
import com.netease.nim.avchatkit.common.log.LogUtil;
import com.netease.nim.avchatkit.controll.AVChatController;
import com.netease.nim.avchatkit.module.AVChatControllerCallback;
import com.netease.nim.avchatkit.module.AVChatTimeoutObserver;
import com.netease.nim.avchatkit.module.SimpleAVChatStateObserver;
import com.netease.nim.avchatkit.receiver.PhoneCallStateObserver;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NimManager {

    private static final String TAG = "NimManager";

    /**
     * Last known call data; the hang-up observer refreshes it from the controller, so between
     * refreshes it can differ from the controller's copy.
     */
    private AVChatData avChatData;

    private AVChatController avChatController;

    private ILaunchSignPresenter mSignPresenter;

    private String roomName;

    /**
     * Used when receiving or joining; callVideo takes its own flag instead.
     */
    private boolean isFrontCamera;//前置摄像头；

    /**
     * Accepts every incoming call as video, handing its data to the controller first so receive
     * acts on this call; on success the presenter stops polling for call info, and failure is
     * ignored.
     */
    private Observer<AVChatData> inComingCallObserver = new Observer<AVChatData>() {
        @Override
        public void onEvent(AVChatData data) {
            avChatController.setAvChatData(data);
            String extra = data.getExtra();
            avChatController.receive(AVChatType.VIDEO, new AVChatControllerCallback<Void>(){
                @Override
                public void onSuccess(Void aVoid) {
                    mSignPresenter.stopGetCallinfo();
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    //接收失败
                }
            },isFrontCamera);
        }
    };

    public NimManager(Context content){
        init(content);
    }

    /**
     * With a null context nothing is set up and the controller stays null; only the two EventBus
     * handlers check for that, so the rest need a non-null context here. The controller starts
     * with the still-null call data.
     */
    private void init(Context content){
        if (content != null) {
            EventBus.getDefault().register(this);
            avChatController = new AVChatController(content, avChatData);
        }
    }

    public void setPresenter(ILaunchSignPresenter presenter){
        mSignPresenter = presenter;
    }

    public void setIsFrontCamera(boolean isFrontCamera){
        this.isFrontCamera = isFrontCamera;
    }

    public void login(LoginInfo loginInfo, RequestCallback<LoginInfo> callback){
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(callback);
    }

    public void callVideo(String account,AVChatControllerCallback callback,String extra,boolean isFrontCamera){
        avChatController.doCalling(account, AVChatType.VIDEO, callback,extra,isFrontCamera);
    }

    public AVChatData getAvChatData() {
        return avChatData;
    }

    /**
     * Keeps this field and the controller's copy in step.
     */
    public void setAvChatData(AVChatData avChatData){
        this.avChatData = avChatData;
        avChatController.setAvChatData(avChatData);
    }

    /**
     * ****************  音视频通话状态监听  ***************
     */
    public void registerObserves(boolean register) {

        // Adds or removes the full observer set together; destory removes only the state and
        // control pair, so the hang-up, ack, timeout and local-phone observers stay until this is
        // called with false.
        AVChatManager.getInstance().observeAVChatState(meetingStateObserver, register);
        AVChatManager.getInstance().observeHangUpNotification(callHangupObserver, register);
        AVChatManager.getInstance().observeCalleeAckNotification(callAckObserver, register);
        AVChatManager.getInstance().observeControlNotification(callControlObserver, register);
        AVChatTimeoutObserver.getInstance().observeTimeoutNotification(timeoutObserver, register, false);
        PhoneCallStateObserver.getInstance().observeAutoHangUpForLocalPhone(autoHangUpForLocalPhoneObserver, register);
    }

    /**
     * Subset used while in a room: channel state and control commands only.
     */
    public void registerMeetingObserves(boolean register){
        AVChatManager.getInstance().observeAVChatState(meetingStateObserver, register);
        AVChatManager.getInstance().observeControlNotification(callControlObserver, register);
    }

    public void registerAVChatIncomingCallObserver(boolean register) {
        AVChatManager.getInstance().observeIncomingCall(inComingCallObserver, register);
    }

    /**
     * ****************  通话状态监听  ***************
     */

    private SimpleAVChatStateObserver meetingStateObserver = new SimpleAVChatStateObserver() {
        @Override
        public void onJoinedChannel(int code, String audioFile, String videoFile, int i) {
            LogUtil.e(TAG, "onJoinedChannel->");
        }
        // Marks the shared profile as chatting; the hang-up observer uses that flag to tell a
        // refused call from one that was under way.
        @Override
        public void onUserJoined(String account) {
            LogUtil.e(TAG, "onUserJoined->" + account);
            AVChatProfile.getInstance().setAVChatting(true);
            mSignPresenter.beginVideoSign(account);
        }

        @Override
        public void onUserLeave(String account, int event) {
            LogUtil.e(TAG, "onUserLeave->" + account);

            // Teardown runs before leaving the room named by joinRoom; the presenter then gets
            // endVideoSign(false, true), as for a hang-up during a call.
            destory();
            avChatController.leaveRoom(roomName);
            mSignPresenter.endVideoSign(false,true);
        }

        @Override
        public void onCallEstablished() {
            // Once connected the call can no longer time out, so the timeout observer is removed.
            AVChatTimeoutObserver.getInstance().observeTimeoutNotification(timeoutObserver, false, false);
            // The time base is stamped only while still zero, so a repeated establish event keeps
            // the first start: a base of 0 becomes the current elapsedRealtime, any other value
            // stays.
            if (avChatController.getTimeBase() == 0) {
                avChatController.setTimeBase(SystemClock.elapsedRealtime());
            }

            mSignPresenter.stopGetCallinfo();
        }

        @Override
        public boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput) {
            return true;
        }

        @Override
        public boolean onAudioFrameFilter(AVChatAudioFrame frame) {
            return true;
        }

        @Override
        public void onLowStorageSpaceWarning(long availableSize) {

        }

        @Override
        public void onAudioRecordingCompletion(String filePath) {

        }

        @Override
        public void onAVRecordingCompletion(String account, String filePath) {
        }

    };

    private Observer<AVChatCommonEvent> callHangupObserver = new Observer<AVChatCommonEvent>() {
        @Override
        public void onEvent(AVChatCommonEvent avChatHangUpInfo) {
            // Refreshes the field from the controller before the chat id comparison below.
            avChatData = avChatController.getAvChatData();

            // Not chatting means no peer had joined, so the hang-up is reported as a refusal and
            // the controller hangs up with code 2.
            if (!AVChatProfile.getInstance().isAVChatting()) {
                mSignPresenter.stopGetWaitMsg();
                mSignPresenter.callRefused("");
                avChatController.hangUp(2);

                destory();
            } else {
                // Only a hang-up for the stored chat id tears the session down, but the presenter
                // is told the sign ended either way.
                if (avChatData != null && avChatData.getChatId() == avChatHangUpInfo.getChatId()) {
                    avChatController.onHangUp();
                    destory();
                }

                mSignPresenter.endVideoSign(false,true);
            }
        }
    };

    private Observer<AVChatCalleeAckEvent> callAckObserver = new Observer<AVChatCalleeAckEvent>() {
        @Override
        public void onEvent(AVChatCalleeAckEvent ackInfo) {
            // Acks for any call other than the controller's current one are dropped.
            AVChatData avChatData = avChatController.getAvChatData();
            if (avChatData == null || avChatData.getChatId() != ackInfo.getChatId()) {
                return;
            }

            // Each matching ack first makes the presenter call hangUP(false), whatever the event.
            mSignPresenter.hangUP(false);
            // Busy and reject are handled identically: hang up, stop polling, report refusal, tear
            // down.
            if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_BUSY) {
                avChatController.onHangUp();
                mSignPresenter.stopGetWaitMsg();
                mSignPresenter.callRefused("");
                destory();

            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_REJECT) {
                avChatController.onHangUp();
                mSignPresenter.stopGetWaitMsg();
                mSignPresenter.callRefused("");
                destory();

            } else if (ackInfo.getEvent() == AVChatEventType.CALLEE_ACK_AGREE) {
                // Agree only marks the call established on the controller; no presenter call
                // follows here.
                avChatController.isCallEstablish.set(true);
            }
        }
    };

    private Observer<AVChatControlEvent> callControlObserver = new Observer<AVChatControlEvent>() {
        @Override
        public void onEvent(AVChatControlEvent netCallControlNotification) {
            handleCallControl(netCallControlNotification);
        }
    };

    private Observer<Integer> timeoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            // A call timeout hangs up with code 20.
            avChatController.hangUp(20);
        }
    };

    private Observer<Integer> autoHangUpForLocalPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer integer) {
            // Ends the call on the controller only; no teardown or presenter call happens here.
            avChatController.onHangUp();
        }
    };

    /**
     * Synchronized so control commands are handled one at a time.
     */
    private synchronized void handleCallControl(AVChatControlEvent info) {
        if (AVChatManager.getInstance().getCurrentChatId() != info.getChatId()) {
            // 判断following actions是否是当前会话的
            return;
        }
        // 107 and 102 both leave the room, stop polling and tear down, differing only in the
        // endVideoSign flags; 100 leaves and ends the video sign without destory, keeping the
        // EventBus registration and chatting flag, then switches to auto sign. Other commands are
        // ignored.
        switch (info.getControlCommand()) {
            case 107:
                registerMeetingObserves(false);
                avChatController.leaveRoom(roomName);
                mSignPresenter.stopGetWaitMsg();
                destory();
                mSignPresenter.endVideoSign(false, true);
                break;
            case 102:
                registerMeetingObserves(false);
                avChatController.leaveRoom(roomName);
                mSignPresenter.stopGetWaitMsg();
                destory();
                mSignPresenter.endVideoSign(true, false);
                break;
            case 100:
                registerMeetingObserves(false);
                avChatController.leaveRoom(roomName);
                mSignPresenter.endVideoSign(false, false);
                mSignPresenter.stopGetWaitMsg();
                mSignPresenter.beginAutoSign();
                break;
            default:
                break;
        }
    }

    /**
     * A posted QuitMessage ends the call with code 2; an exception from the hang-up is swallowed
     * and skips destory.
     */
    @Subscribe
    public void hangUp(QuitMessage message) {
        if (avChatController != null) {
            try {
                avChatController.hangUp(2);
                destory();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 根据返回的焦点坐标设置对焦
     */
    @Subscribe
    public void takeFocus(FocusMessage message) {
        if (avChatController != null && message != null) {
            avChatController.takeFocus(message.getX(), message.getY());
        }
    }

    /**
     * The isRegistered check lets the several teardown paths call this repeatedly.
     */
    private void destory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        registerMeetingObserves(false);
        AVChatProfile.getInstance().setAVChatting(false);
    }

    public void joinRoom(String roomName, JoinRoomCallback callback){
        // Kept for the leaveRoom calls in onUserLeave and handleCallControl.
        this.roomName = roomName;

        // Meeting observers are attached before joining so the join's state callbacks are seen.
        registerMeetingObserves(true);
        avChatController.joinRoom(isFrontCamera,roomName, new AVChatControllerCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }

            // Only failure reaches the caller; success passes nothing back, leaving the state
            // observer's callbacks as the sign the join went through.
            @Override
            public void onFailed(int i, String errorMsg) {
                callback.onJoinFailure(i,errorMsg);
            }
        });
    }
}
