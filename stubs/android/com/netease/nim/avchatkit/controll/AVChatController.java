// Stand-in for the NetEase AVChatKit UI module (a video-call SDK that can't be had here): only the members this app calls.
package com.netease.nim.avchatkit.controll;

import android.content.Context;

import com.netease.nim.avchatkit.module.AVChatControllerCallback;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Drives one call or room through AVChatManager. Placing or answering a one-to-one call needs the
 * NetEase media service, which can't be had here: those report failure (code -1); rooms work as
 * AVChatManager provides them.
 */
public class AVChatController {
    public AtomicBoolean isCallEstablish = new AtomicBoolean(false);
    private final Context context;
    private AVChatData avChatData;
    private long timeBase;

    public AVChatController(Context context, AVChatData avChatData) {
        this.context = context;
        this.avChatData = avChatData;
    }

    public AVChatData getAvChatData() {
        return avChatData;
    }

    public void setAvChatData(AVChatData avChatData) {
        this.avChatData = avChatData;
    }

    public long getTimeBase() {
        return timeBase;
    }

    public void setTimeBase(long timeBase) {
        this.timeBase = timeBase;
    }

    public void receive(AVChatType type, AVChatControllerCallback<Void> callback, boolean isFrontCamera) {
        if (callback != null) callback.onFailed(-1, "no media service");
    }

    public void doCalling(String account, AVChatType type, AVChatControllerCallback<AVChatData> callback, String extra, boolean isFrontCamera) {
        if (callback != null) callback.onFailed(-1, "no media service");
    }

    public void joinRoom(boolean isFrontCamera, String roomName, final AVChatControllerCallback<Void> callback) {
        AVChatManager.getInstance().joinRoom2(roomName, AVChatType.VIDEO, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                avChatData = data;
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) callback.onFailed(code, null);
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) callback.onFailed(-1, String.valueOf(exception));
            }
        });
    }

    public void leaveRoom(String roomName) {
        AVChatManager.getInstance().leaveRoom2(roomName, null);
        isCallEstablish.set(false);
    }

    public void hangUp(int type) {
        onHangUp();
    }

    public void onHangUp() {
        isCallEstablish.set(false);
        timeBase = 0;
    }

    /** Focus of the capturing camera at a point of the preview; there is no camera capture here. */
    public void takeFocus(float x, float y) {
    }
}
