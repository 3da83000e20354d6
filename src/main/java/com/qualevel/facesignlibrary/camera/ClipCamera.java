/*
 * Opens the camera when its surface is created, rotates the preview by 90 degrees and releases the
 * camera when the surface is destroyed, so the camera is held only while the view's surface
 * exists. Focus is driven from outside: surface changes and finger lifts call the
 * AutoFocusListener. takePicture saves the JPEG bytes unchanged to the path and only then finishes
 * the given activity with RESULT_OK. When the save fails, the activity stays open and a toast is
 * shown.
 */
package com.qualevel.facesignlibrary.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Preview of the back camera for card photos. A tap on the preview asks the listener for a focus
 * pass; takePicture writes the JPEG to the given path and closes the capture screen with RESULT_OK
 * (the caller reads the file it named).
 */
public class ClipCamera extends SurfaceView implements SurfaceHolder.Callback {

    public interface AutoFocusListener {
        void onAutoFocus();
    }

    /**
     * Null before the surface exists, after it is destroyed and when opening failed; each use
     * checks it first.
     */
    private Camera camera;
    private AutoFocusListener autoFocusListener;

    public ClipCamera(Context context) {
        this(context, null);
    }

    public ClipCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setIAutoFocus(AutoFocusListener listener) {
        this.autoFocusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && autoFocusListener != null) {
            autoFocusListener.onAutoFocus();
        }
        // Consumes every touch, so the gesture is claimed and its later ACTION_UP reaches this
        // view.
        return true;
    }

    public void autoFocus() {
        if (camera == null) return;
        try {
            // With a null callback the focus outcome is not observed; a RuntimeException from the
            // camera is only logged.
            camera.autoFocus(null);
        } catch (RuntimeException e) {
            L.e("autoFocus: " + e.getMessage());
        }
    }

    public void takePicture(final Activity activity, final String path) {
        if (camera == null) {
            T.s("相机打开失败");
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                try (FileOutputStream out = new FileOutputStream(path)) {
                    out.write(data);
                } catch (IOException e) {
                    L.e("takePicture: " + e.getMessage());
                    T.s("照片保存失败");
                    return;
                }
                // Reached only after the whole file is written and closed by the
                // try-with-resources block.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera or returns null when there is none;
            // the resulting failure is caught below and release runs.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(90);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            L.e("open camera: " + e.getMessage());
            release();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (autoFocusListener != null) autoFocusListener.onAutoFocus();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        release();
    }

    private void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
