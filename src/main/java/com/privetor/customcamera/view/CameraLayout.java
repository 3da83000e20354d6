package com.privetor.customcamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privetor.customcamera.interfaces.CameraExceptionCallBack;
import com.privetor.customcamera.interfaces.CameraPreviewSizeCallback;

/**
 * Holds the camera preview: a new preview view each reset (a TextureView for photos taken in full
 * size, a SurfaceView for those compressed), which opens the camera when its surface is ready.
 */
public class CameraLayout extends FrameLayout {
    private CameraPreviewSizeCallback sizeCallback;
    private CameraExceptionCallBack exceptionCallBack;

    public CameraLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeCallback(CameraPreviewSizeCallback callback) {
        this.sizeCallback = callback;
    }

    public void setExceptionCallBack(CameraExceptionCallBack callBack) {
        this.exceptionCallBack = callBack;
    }

    public void resetSurfaceView(boolean notCompress) {
        removeAllViews();
        if (notCompress) {
            CameraTextureView view = new CameraTextureView(getContext());
            view.setCompressed(false);
            view.setSizeCallback(sizeCallback);
            view.setCameraExceptionCallBack(exceptionCallBack);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            MySurfaceView view = new MySurfaceView(getContext(), null);
            view.setCompressed(true);
            view.setSizeCallback(sizeCallback);
            view.setCameraExceptionCallBack(exceptionCallBack);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
