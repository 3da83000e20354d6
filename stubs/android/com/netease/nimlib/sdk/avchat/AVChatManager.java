// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatCalleeAckEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatCommonEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.model.AVChatServerAddresses;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio/video calls and rooms. There is no NetEase media service here: joining a room gives it a
 * chat id on this device and tells the state observers; the observers are kept for the events of
 * the other side of a call, which has no stand-in here.
 * With a cloud (NimCloud: the replacement server) the room is also joined there, and the other
 * members the cloud lists are reported as they join and leave, and the control commands they send
 * into it are told to the control observers (no picture or sound flows).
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
    private final AVChatParameters parameters = new AVChatParameters();
    private boolean rtcEnabled, videoEnabled, previewing, localVideoMuted, localAudioMuted;
    private AVChatCameraCapturer capturer;
    private AVChatServerAddresses serverAddresses;
    private String currentRoom;
    private volatile Thread roomLink;
    private String mixingFile;
    private long mixingLeft, mixingStarted;
    private final Runnable mixingEnd = new Runnable() {
        @Override
        public void run() {
            mixingFile = null;
            for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onAudioMixingEvent(3104);
        }
    };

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
        currentRoom = roomName;
        if (NimCloud.present()) linkRoom(roomName, myAccount());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(data);
                for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onJoinedChannel(200, null, null, 0);
            }
        });
    }

    public void leaveRoom2(final String roomName, final AVChatCallback<Void> callback) {
        currentChatId = 0;
        currentRoom = null;
        roomLink = null;
        main.removeCallbacks(mixingEnd);
        mixingFile = null;
        if (NimCloud.present() && roomName != null) {
            final String account = myAccount();
            new Thread(() -> {
                try {
                    NimCloud.post("room/leave", new JSONObject().put("roomName", roomName).put("account", account));
                } catch (Exception ignored) {
                }
            }).start();
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(null);
            }
        });
    }

    /** Opens a room of this name in the cloud (fails with 417 when it is already there); without a cloud it is opened here. */
    public void createRoom(final String roomName, final String extendMessage, final AVChatCallback<AVChatChannelInfo> callback) {
        new Thread(() -> {
            int code = 200;
            try {
                if (NimCloud.present()) NimCloud.post("room/create", new JSONObject().put("roomName", roomName).put("account", myAccount()));
            } catch (NimCloud.CloudException e) {
                code = e.code;
            } catch (Exception e) {
                final Exception error = e;
                main.post(() -> callback.onException(error));
                return;
            }
            final int result = code;
            main.post(() -> {
                if (result == 200) callback.onSuccess(new AVChatChannelInfo(roomName, extendMessage));
                else callback.onFailed(result);
            });
        }).start();
    }

    public boolean enableRtc() {
        rtcEnabled = true;
        return true;
    }

    public boolean enableRtc(AVChatServerAddresses addresses) {
        serverAddresses = addresses;
        return enableRtc();
    }

    public boolean disableRtc() {
        rtcEnabled = false;
        videoEnabled = false;
        previewing = false;
        return true;
    }

    public boolean enableVideo() {
        videoEnabled = true;
        return true;
    }

    public boolean disableVideo() {
        videoEnabled = false;
        return true;
    }

    public boolean isRtcEnabled() {
        return rtcEnabled;
    }

    public void setupVideoCapturer(AVChatCameraCapturer capturer) {
        this.capturer = capturer;
    }

    /** Starts the local preview (nothing is drawn: no camera is captured here). */
    public void startVideoPreview() {
        previewing = capturer != null && videoEnabled;
    }

    public void stopVideoPreview() {
        previewing = false;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public <T> void setParameter(AVChatParameters.Key<T> key, T value) {
        parameters.setParameter(key, value);
    }

    public void setParameters(AVChatParameters p) {
        parameters.setParameters(p);
    }

    public <T> T getParameter(AVChatParameters.Key<T> key) {
        return parameters.getParameter(key);
    }

    public boolean setupLocalVideoRender(AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return true;
    }

    public boolean setupRemoteVideoRender(String account, AVChatSurfaceViewRenderer render, boolean mirror, int scalingType) {
        return account != null;
    }

    public boolean isLocalVideoMuted() {
        return localVideoMuted;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    /** A snapshot of the account's video: there are no video frames here, so it reports failure. */
    public boolean takeSnapshot(final String account) {
        main.post(() -> {
            for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onTakeSnapshotResult(account, false, null);
        });
        return true;
    }

    /**
     * Mixes a sound file into what this device sends to the room: only in a room and for a file that
     * is there. The cloud hears of it (the room's recording); the end of the file (its WAV length)
     * is reported as event 3104.
     */
    public boolean startAudioMixing(String filePath, boolean loopBack, boolean replace, int cycle, float volume) {
        if (currentChatId == 0 || filePath == null || !new File(filePath).isFile()) return false;
        main.removeCallbacks(mixingEnd);
        mixingFile = filePath;
        mixingLeft = wavMillis(filePath) * Math.max(cycle, 1);
        mixingStarted = System.currentTimeMillis();
        main.postDelayed(mixingEnd, mixingLeft);
        if (NimCloud.present()) {
            final String room = currentRoom, account = myAccount(), name = new File(filePath).getName();
            final long length = mixingLeft;
            new Thread(() -> {
                try {
                    NimCloud.post("room/audio", new JSONObject().put("roomName", room).put("account", account).put("file", name).put("millis", length));
                } catch (Exception ignored) {
                }
            }).start();
        }
        return true;
    }

    public boolean pauseAudioMixing() {
        if (mixingFile == null) return false;
        main.removeCallbacks(mixingEnd);
        mixingLeft = Math.max(0, mixingLeft - (System.currentTimeMillis() - mixingStarted));
        return true;
    }

    public boolean resumeAudioMixing() {
        if (mixingFile == null) return false;
        main.removeCallbacks(mixingEnd);
        mixingStarted = System.currentTimeMillis();
        main.postDelayed(mixingEnd, mixingLeft);
        return true;
    }

    public boolean stopAudioMixing() {
        main.removeCallbacks(mixingEnd);
        mixingFile = null;
        return true;
    }

    public boolean setAudioMixingPlaybackVolume(float volume) {
        return true;
    }

    public boolean setAudioMixingSendVolume(float volume) {
        return true;
    }

    private static String myAccount() {
        return ((AuthService.Local) NIMClient.getService(AuthService.class)).getAccount();
    }

    /** Milliseconds of sound in a PCM WAV file (0 when it is not one). */
    private static long wavMillis(String path) {
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] h = new byte[44];
            f.readFully(h);
            int byteRate = (h[28] & 0xff) | (h[29] & 0xff) << 8 | (h[30] & 0xff) << 16 | (h[31] & 0xff) << 24;
            return byteRate <= 0 ? 0 : (f.length() - 44) * 1000 / byteRate;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Joins the room in the cloud and reports the other members as the cloud lists them, until this device leaves it. */
    private void linkRoom(final String roomName, final String account) {
        final Thread[] self = new Thread[1];
        self[0] = new Thread(() -> {
            Set<String> known = new HashSet<>();
            int seen = 0;
            try {
                NimCloud.post("room/join", new JSONObject().put("roomName", roomName).put("account", account));
                while (roomLink == self[0]) {
                    // the control commands sent into the room since the last look, before its members
                    JSONArray controls = (JSONArray) NimCloud.post("room/controls", new JSONObject().put("roomName", roomName).put("after", seen));
                    for (int i = 0; i < controls.length(); i++, seen++) {
                        final JSONObject c = controls.getJSONObject(i);
                        main.post(() -> {
                            if (roomLink == self[0]) for (Observer<AVChatControlEvent> o : new ArrayList<>(controlObservers))
                                o.onEvent(new AVChatControlEvent(currentChatId, (byte) c.optInt("command"), c.optString("account")));
                        });
                    }
                    JSONArray members = (JSONArray) NimCloud.post("room/members", new JSONObject().put("roomName", roomName));
                    Set<String> now = new HashSet<>();
                    for (int i = 0; i < members.length(); i++)
                        if (!members.getString(i).equals(account)) now.add(members.getString(i));
                    for (final String a : now)
                        if (!known.contains(a)) main.post(() -> {
                            if (roomLink == self[0]) for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onUserJoined(a);
                        });
                    for (final String a : known)
                        if (!now.contains(a)) main.post(() -> {
                            if (roomLink == self[0]) for (AVChatStateObserver o : new ArrayList<>(stateObservers)) o.onUserLeave(a, 0);
                        });
                    known = now;
                    Thread.sleep(300);
                }
            } catch (Exception ignored) {
            }
        });
        self[0].setDaemon(true);
        roomLink = self[0];
        self[0].start();
    }

    private static <T> void toggle(List<T> list, T observer, boolean register) {
        if (observer == null) return;
        list.remove(observer);
        if (register) list.add(observer);
    }
}
