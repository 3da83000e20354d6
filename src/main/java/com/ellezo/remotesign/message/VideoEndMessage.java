package com.ellezo.remotesign.message;

/**
 * Sent when the video sign ends: with success, or interrupted.
 */
public class VideoEndMessage {
    private boolean isSuccess;
    private boolean isInterrupt;

    public VideoEndMessage(boolean isSuccess, boolean isInterrupt) {
        this.isSuccess = isSuccess;
        this.isInterrupt = isInterrupt;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }
}
