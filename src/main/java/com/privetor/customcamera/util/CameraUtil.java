/*
 * Drives one shared Camera through a singleton. doOpenCamera picks and opens a lens,
 * doStartPreview binds a TextureView or SurfaceView surface and then sets sizes and flash and
 * starts the preview, doTakePic captures, and doStopCamera releases. The previewing flag is the
 * shared state that gates capture: it is set when a preview starts and cleared on capture or stop.
 * Lens and flash are read from SPUtil at each call, so a changed setting applies at the next open
 * or applyFlash. Calls run in the order open, start preview, take picture, then startPreview again
 * before the next shot.
 */
package com.privetor.customcamera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.privetor.customcamera.CustomCamera;
import com.privetor.customcamera.interfaces.CameraExceptionCallBack;
import com.privetor.customcamera.interfaces.CameraPreviewSizeCallback;
import com.privetor.customcamera.interfaces.PhotoGetter;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the app: opened on the lens the user chose (SP camera.facing.back2), previewed on
 * the preview view's surface, taking pictures with the flash mode kept in SP camera.flash.light
 * (-1 off, 0 auto, 1 on).
 */
@SuppressWarnings("deprecation")
public class CameraUtil {
    private static final CameraUtil instance = new CameraUtil();
    private Camera camera;
    /**
     * True only between a preview start and the next capture or stop; doTakePic refuses to run
     * while it is false.
     */
    private boolean previewing;

    public static CameraUtil getInstance() {
        return instance;
    }

    public void doOpenCamera(Context context, CameraExceptionCallBack callBack) {
        // Any camera already open is released first, so reopening, for example after a lens
        // switch, never holds two cameras.
        doStopCamera();
        int facing = SPUtil.loadBoolean(context, "camera.facing.back2", true)
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Keeps the last camera whose facing matches; if none matches, id stays 0 and the
            // first camera is opened.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                }
            }
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            LoggerUtil.e("CameraUtil", "open camera: " + e);
            camera = null;
            if (callBack != null) {
                callBack.exception(-1);
            }
        }
    }

    public void doStartPreview(boolean compressed, SurfaceTexture surface, Context context, CameraPreviewSizeCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            // Binding the surface comes first; if it fails, the method returns without starting
            // the preview and the size callback never fires.
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            LoggerUtil.e("CameraUtil", "preview: " + e);
            return;
        }
        start(compressed, context, callback);
    }

    public void doStartPreview(boolean compressed, SurfaceHolder holder, Context context, CameraPreviewSizeCallback callback) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LoggerUtil.e("CameraUtil", "preview: " + e);
            return;
        }
        start(compressed, context, callback);
    }

    /**
     * The largest preview; the largest picture, or for a compressed one the largest not above 1920
     * wide (the photo is compressed afterwards anyway).
     */
    private void start(boolean compressed, Context context, CameraPreviewSizeCallback callback) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size preview = largest(parameters.getSupportedPreviewSizes(), Integer.MAX_VALUE);
        Camera.Size picture = largest(parameters.getSupportedPictureSizes(), compressed ? 1920 : Integer.MAX_VALUE);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
        }
        // Sizes are committed before applyFlash, which reads the parameters back from the camera
        // and so keeps them, and before startPreview.
        camera.setParameters(parameters);
        applyFlash(context);
        camera.startPreview();
        previewing = true;
        if (callback != null && preview != null) {
            callback.setPreviewSize(preview.width, preview.height);
        }
    }

    /**
     * Picks the greatest area among sizes no wider than maxWidth, and a tie keeps the first
     * listed. With maxWidth 1920 and sizes 4000x3000, 1920x1080 and 1280x720, 4000 is skipped and
     * 1920x1080 wins. Returns null for a null list or when nothing fits.
     */
    private static Camera.Size largest(List<Camera.Size> sizes, int maxWidth) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                if (s.width <= maxWidth && (best == null || s.width * s.height > best.width * best.height)) {
                    best = s;
                }
            }
        }
        return best;
    }

    public void doStopCamera() {
        if (camera != null) {
            // The preview is stopped before release, and camera is nulled so every other method
            // treats it as closed.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Throws while the camera is not previewing (opening, or a picture being handled).
     */
    public void doTakePic(Camera.PictureCallback callback) {
        if (camera == null || !previewing) {
            throw new IllegalStateException("camera not ready");
        }
        // Cleared before capturing, so a second tap during the capture throws instead of calling
        // takePicture again; startPreview or setPreview(true) re-arms it.
        previewing = false;
        camera.takePicture(null, null, callback);
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }

    public void setPreview(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * Shows the flash mode on its button (level 0 off, 1 auto, 2 on) and sets it on the camera.
     */
    public void setFlashMode(Context context, ImageView button) {
        button.setImageLevel(flashMode(context) + 1);
        applyFlash(context);
    }

    private static int flashMode(Context context) {
        // The mode is stored as text; a missing key reads as "0", which is auto.
        return Integer.parseInt(SPUtil.loadString(context, "camera.flash.light", "0"));
    }

    private void applyFlash(Context context) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        int mode = flashMode(context);
        // Stored -1 or lower gives off, 0 gives auto, and 1 or more gives on.
        String flash = mode < 0 ? Camera.Parameters.FLASH_MODE_OFF : mode > 0 ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_AUTO;
        // A mode the camera doesn't list is skipped, leaving the camera's current flash mode as it
        // was.
        if (modes != null && modes.contains(flash)) {
            parameters.setFlashMode(flash);
            camera.setParameters(parameters);
        }
    }

    /**
     * A photo from the album, through the host app's picker.
     */
    public void doOpenSystemPhoto(Activity activity, PhotoGetter.Result result) {
        PhotoGetter getter = CustomCamera.getPhotoGetter();
        // With no picker registered, nothing happens and result is never called.
        if (getter != null) {
            getter.getPhoto(activity, result);
        }
    }
}
