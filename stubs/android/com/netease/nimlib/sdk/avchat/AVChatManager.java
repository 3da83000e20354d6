// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio/video calls and rooms. There is no NetEase media service here: joining a room gives it a
 * chat id on this device and tells the state observers; the observers are kept for the events of
 * the other side of a call, which has no stand-in here.
 */
public class AVChatManager {
    private static final AVChatManager INSTANCE = new AVChatManager();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    private final List<Observer<AVChatCommonEvent>> hangUpObservers = new ArrayList<>();
    private final List<Observer<AVChatCalleeAckEvent>> ackObservers = new ArrayList<>();
    private final List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>();
    private final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    private long currentChatId;
    private long nextChatId = 1;

    public static AVChatManager getInstance() {
        return INSTANCE;
    }

    public void observeAVChatState(AVChatStateObserver observer, boolean register) {
        toggle(stateObservers, observer, register);
    }

    public void observeHangUpNotification(Observer<AVChatCommonEvent> observer, boolean register) {
        toggle(hangUpObservers, observer, register);
    }

    public void observeCalleeAckNotification(Observer<AVChatCalleeAckEvent> observer, boolean register) {
        toggle(ackObservers, observer, register);
    }

    public void observeControlNotification(Observer<AVChatControlEvent> observer, boolean register) {
        toggle(controlObservers, observer, register);
    }

    public void observeIncomingCall(Observer<AVChatData> observer, boolean register) {
        toggle(incomingObservers, observer, register);
    }

    /** The id of the call or room this device is in, 0 when none. */
    public long getCurrentChatId() {
        return currentChatId;
    }

    /** Joins (or opens) the room of this name; the callback and the state observers hear of it on the main thread. */
    public void joinRoom2(final String roomName, AVChatType type, final AVChatCallback<AVChatData> callback) {
        final AVChatData data = new AVChatData(nextChatId++, roomName, null);
        currentChatId = data.getChatId();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(data);
                for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onJoinedChannel(200, null, null, 0);
            }
        });
    }

    public void leaveRoom2(String roomName, final AVChatCallback<Void> callback) {
        currentChatId = 0;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    private static <T> void toggle(List<T> list, T observer, boolean register) {
        if (observer == null) return;
        list.remove(observer);
        if (register) list.add(observer);
    }
}
