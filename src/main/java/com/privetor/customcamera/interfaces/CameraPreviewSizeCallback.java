package com.privetor.customcamera.interfaces;

public interface CameraPreviewSizeCallback {
    /**
     * The size the camera previews at, so the view can keep its aspect.
     */
    void setPreviewSize(int width, int height);
}
