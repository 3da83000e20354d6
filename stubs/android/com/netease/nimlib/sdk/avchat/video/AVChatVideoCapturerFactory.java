// Stand-in for the NetEase NIM SDK (IM and audio/video calls; not served on Maven Central): only the members this app calls.
package com.netease.nimlib.sdk.avchat.video;

public class AVChatVideoCapturerFactory {
    /** A capturer on the front camera. */
    public static AVChatCameraCapturer createCameraCapturer(boolean mirror) {
        return new AVChatCameraCapturer(true);
    }

    /** A capturer on the front camera that follows the device's camera policy. */
    public static AVChatCameraCapturer createCameraPolicyCapturer(boolean mirror) {
        return new AVChatCameraCapturer(true);
    }
}
