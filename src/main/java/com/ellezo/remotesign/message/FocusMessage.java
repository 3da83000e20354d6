package com.ellezo.remotesign.message;

/**
 * A point of the video preview to focus the camera on.
 */
public class FocusMessage {
    private float x;
    private float y;

    public FocusMessage(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
