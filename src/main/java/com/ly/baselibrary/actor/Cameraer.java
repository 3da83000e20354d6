/*
 * Ties an android.hardware.Camera to a SurfaceView through surface callbacks. The camera opens
 * when the surface is created, and stop() runs when the surface is destroyed. A non-null recorder
 * means recording is in progress. startRecord unlocks the camera for MediaRecorder, and
 * releaseRecorder locks it back, whether the recording ended normally or failed. changeCamera
 * flips cameraId and reopens, and is refused while recording.
 */
package com.ly.baselibrary.actor;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ly.baselibrary.util.LogUtil;

import java.io.File;

/**
 * Camera preview on a SurfaceView plus video recording with MediaRecorder. The camera opens when
 * the surface is created and is released when it is destroyed or on stop().
 */
@SuppressWarnings("deprecation")
public class Cameraer implements SurfaceHolder.Callback {
    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Read by open, getOrientation and the profile lookup, so changing it takes effect at the next
     * open.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Holds the current or last output file. startRecord returns it when called again while
     * recording.
     */
    private String path;

    public Cameraer(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * 开始录像
     *
     * @return 视频文件路径，失败时为 ""
     */
    public String startRecord(String dir, String name) {
        if (recorder != null) return path;
        if (camera == null) open();
        // open() logs its failure and leaves camera null, so "" is returned.
        if (camera == null) return "";
        new File(dir).mkdirs();
        path = new File(dir, name + ".mp4").getAbsolutePath();
        try {
            // The camera must be unlocked before MediaRecorder.setCamera. The sources are set
            // before setProfile, and setProfile before setOutputFile, as MediaRecorder requires.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480p profile when this camera has one, otherwise the low-quality profile.
            recorder.setProfile(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
            recorder.setOutputFile(path);
            recorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            // Uses the raw sensor orientation; the front-camera correction in getOrientation
            // applies only to the preview.
            recorder.setOrientationHint(getCameraInfo().orientation);
            recorder.prepare();
            recorder.start();
            return path;
        } catch (Exception e) {
            LogUtil.e(e);
            // The recorder is released and the camera relocked, and the partial file is deleted so
            // that no empty video is left.
            releaseRecorder();
            new File(path).delete();
            return "";
        }
    }

    /**
     * 结束录像
     */
    public void stopRecord() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded yet; the file is then unusable.
            new File(path).delete();
        }
        // Runs even when stop() threw, so the camera is always relocked.
        releaseRecorder();
    }

    /**
     * 切换前后摄像头，录像中不切换
     */
    public void changeCamera() {
        if (recorder != null || Camera.getNumberOfCameras() < 2) return;
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Closed first, so only one camera is held while the other is opened.
        close();
        open();
    }

    /**
     * 停止录像和预览，释放摄像头
     */
    public void stop() {
        // The recording ends before the camera is released, because the recorder holds the camera.
        stopRecord();
        close();
    }

    public void destroy() {
        stop();
        // Removing the callback stops a later surface from reopening the camera.
        surfaceView.getHolder().removeCallback(this);
    }

    private void open() {
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(getOrientation());
            Camera.Parameters parameters = camera.getParameters();
            // The focus mode is set only when supported; otherwise the default parameters stay.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.e(e);
            // Releases a camera that opened partway, so camera is null after any failure.
            close();
        }
    }

    private void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // Reset and release free the recorder, then lock() gives the camera back to this
            // object.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                LogUtil.e(e);
            }
        }
    }

    private Camera.CameraInfo getCameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info;
    }

    /**
     * Preview angle for a portrait screen; the front camera's preview is mirrored.
     */
    private int getOrientation() {
        int orientation = getCameraInfo().orientation;
        // The front camera's angle is negated modulo 360. A sensor angle of 270 gives 90, and 0
        // stays 0 rather than becoming 360.
        return cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - orientation) % 360 : orientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The null check stops a second open if startRecord already opened the camera.
        if (camera == null) open();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops recording and releases the camera. The next surfaceCreated reopens it with the
        // current cameraId.
        stop();
    }
}
