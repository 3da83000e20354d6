package com.privetor.customcamera.interfaces;

public interface CameraExceptionCallBack {
    /**
     * The camera could not be opened or started.
     */
    void exception(int code);
}
