/*
 * Camera preview view built on a TextureView that drives the shared CameraUtil instance from its
 * SurfaceTexture callbacks. When the texture becomes available it opens the camera and starts the
 * preview on that texture in the same step. It passes along the compressed flag and relays the
 * preview size and any error codes to callbacks set by the owner. When the texture is destroyed it
 * stops the camera. The setters must be called before the texture becomes available, because that
 * is the moment their values are read.
 */
package com.privetor.customcamera.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.privetor.customcamera.interfaces.CameraExceptionCallBack;
import com.privetor.customcamera.interfaces.CameraPreviewSizeCallback;
import com.privetor.customcamera.util.CameraUtil;
import com.privetor.customcamera.util.LoggerUtil;

/**
 * 相机预览界面前置后置通用
 */
public class CameraTextureView extends TextureView {
    Context mContext;
    SurfaceTexture mSurface;
    private CameraPreviewSizeCallback sizeCallback;
    private CameraExceptionCallBack cameraExceptionCallBack;
    private boolean compressed;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The texture is kept in mSurface, but the preview below uses the surface
                // parameter directly.
                mSurface = surface;
                LoggerUtil.d("CameraUtil", "onSurfaceTextureAvailable");
                // The camera is opened before doStartPreview, so the preview starts on a camera
                // opened in this same callback.
                CameraUtil.getInstance().doOpenCamera(getContext(), new CameraExceptionCallBack() {
                    @Override
                    public void exception(int resultCode) {
                        // Error codes are forwarded to the callback from
                        // setCameraExceptionCallBack, so it must be set before the texture becomes
                        // available.
                        cameraExceptionCallBack.exception(resultCode);
                    }
                });
                // The compressed value is read only here, so a later call to setCompressed does
                // not affect a preview that is already running.
                CameraUtil.getInstance().doStartPreview(compressed, surface, getContext(), new CameraPreviewSizeCallback() {
                    @Override
                    public void setPreviewSize(int x, int y) {
                        sizeCallback.setPreviewSize(x, y);
                    }
                });

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LoggerUtil.d("CameraUtil", "onSurfaceTextureSizeChanged  compressed=" + compressed);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LoggerUtil.d("CameraUtil", "onSurfaceTextureDestroyed");
                // The camera is released when the texture goes away, which pairs with the open in
                // onSurfaceTextureAvailable.
                CameraUtil.getInstance().doStopCamera();
                // Returning true lets the view release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    public void setSizeCallback(CameraPreviewSizeCallback callback) {
        this.sizeCallback = callback;
    }

    public void setCameraExceptionCallBack(CameraExceptionCallBack callback) {
        this.cameraExceptionCallBack = callback;
    }

    public void setCompressed(boolean compressed) {
        LoggerUtil.d("CameraUtil", "setCompressed() compressed=" + compressed);
        this.compressed = compressed;
    }
}
