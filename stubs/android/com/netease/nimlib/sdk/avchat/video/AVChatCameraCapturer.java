// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.video;

/** The camera a call sends from: front or back. */
public class AVChatCameraCapturer {
    private boolean front;

    AVChatCameraCapturer(boolean front) {
        this.front = front;
    }

    /** Turns to the other camera; answers the camera now in use (0 back, 1 front). */
    public int switchCamera() {
        front = !front;
        return front ? 1 : 0;
    }

    public boolean isFront() {
        return front;
    }
}
