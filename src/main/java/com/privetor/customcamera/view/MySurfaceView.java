/*
 * Camera preview view built on a SurfaceView whose holder callbacks drive the shared CameraUtil
 * instance in three stages. It opens the camera when the surface is created, and starts the
 * preview on the holder when the surface changes. It stops the camera when the surface is
 * destroyed. The compressed flag, the size callback and the error callback are set by the owner
 * and read inside those callbacks. The owner must set them before the surface events fire.
 */
package com.privetor.customcamera.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privetor.customcamera.interfaces.CameraExceptionCallBack;
import com.privetor.customcamera.interfaces.CameraPreviewSizeCallback;
import com.privetor.customcamera.util.CameraUtil;
import com.privetor.customcamera.util.LoggerUtil;

/**
 * 相机界面
 */
public class MySurfaceView extends SurfaceView {
    private SurfaceHolder surfaceHolder;
    private CameraPreviewSizeCallback sizeCallback;
    private CameraExceptionCallBack cameraExceptionCallBack;
    private boolean compressed;

    public void setSizeCallback(CameraPreviewSizeCallback callback) {
        this.sizeCallback = callback;
    }

    public void setCameraExceptionCallBack(CameraExceptionCallBack callback) {
        this.cameraExceptionCallBack = callback;
    }

    public void setCompressed(boolean compressed) {
        LoggerUtil.d("CameraUtil", "setCompressed() compressed=" + compressed);
        // The value is read on each surfaceChanged, so a change takes effect at the next surface
        // change.
        this.compressed = compressed;
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = this.getHolder();
        // The holder is set to a transparent pixel format before the callback is added.
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LoggerUtil.d("CameraUtil", "surfaceCreated");
                // Only the camera is opened here; the preview waits for surfaceChanged, when the
                // surface's format and size are known.
                CameraUtil.getInstance().doOpenCamera(getContext(), new CameraExceptionCallBack() {
                    @Override
                    public void exception(int resultCode) {
                        // Error codes go to the callback from setCameraExceptionCallBack, so it
                        // must be set before the surface is created.
                        cameraExceptionCallBack.exception(resultCode);
                    }
                });


            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LoggerUtil.d("CameraUtil", "surfaceChanged  compressed=" + compressed);
                // surfaceChanged can fire more than once, and each time it asks CameraUtil to
                // start the preview again with the current compressed value.
                CameraUtil.getInstance().doStartPreview(compressed, surfaceHolder, getContext(), new CameraPreviewSizeCallback() {
                    @Override
                    public void setPreviewSize(int x, int y) {
                        // The preview size reported by CameraUtil is passed to the callback from
                        // setSizeCallback, so that callback must be set before the surface
                        // changes.
                        sizeCallback.setPreviewSize(x, y);
                    }
                });
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LoggerUtil.d("CameraUtil", "surfaceDestroyed");
                // The camera is stopped when the surface goes away, which pairs with the open in
                // surfaceCreated.
                CameraUtil.getInstance().doStopCamera();
            }
        });
    }
}
