// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame;
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats;
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

/** Events of the call or room this device is in. */
public interface AVChatStateObserver {
    void onJoinedChannel(int code, String audioFile, String videoFile, int elapsed);

    void onUserJoined(String account);

    void onUserLeave(String account, int event);

    void onCallEstablished();

    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);

    boolean onAudioFrameFilter(AVChatAudioFrame frame);

    void onLowStorageSpaceWarning(long availableSize);

    void onAudioRecordingCompletion(String filePath);

    void onAVRecordingCompletion(String account, String filePath);

    /** Quality of an account's network: 0 best .. 3 unusable. */
    default void onNetworkQuality(String account, int quality, AVChatNetworkStats stats) {
    }

    /** A snapshot asked with takeSnapshot: the file, when it succeeded. */
    default void onTakeSnapshotResult(String account, boolean success, String file) {
    }

    /** An audio-mixing event: 3104 when the mixed file has played to its end. */
    default void onAudioMixingEvent(int event) {
    }
}
