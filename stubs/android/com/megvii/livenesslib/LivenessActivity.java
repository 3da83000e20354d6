// Stand-in for the Megvii Face++ liveness detection screen (the FaceID liveness SDK is not served on any registry).
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * No liveness engine here: the front camera's preview is shown, and after a short wait one picture
 * is taken as the best frame. A picture that decodes as an image counts as a live face; anything
 * else (no camera, an empty picture) is a failed detection. Returns, as the SDK does, the extra
 * "result" ({resultcode: the string resource id of the outcome, result: its text}) and, on success,
 * "images" with "image_best".
 */
public class LivenessActivity extends Activity implements SurfaceHolder.Callback {
    private static final long DETECT_MS = 1500;

    private Camera camera;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        TextView hint = new TextView(this);
        hint.setText("请正对屏幕，保持不动");
        root.addView(preview);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        setContentView(root);
        preview.getHolder().addCallback(this);
        try {
            camera = Camera.open(frontCamera());
            camera.startPreview();
        } catch (RuntimeException e) {
            finishWith("liveness_detection_failed_not_video", "无法打开摄像头", null);
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                takeBestFrame();
            }
        }, DETECT_MS);
    }

    private static int frontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) return i;
        }
        return 0;
    }

    private void takeBestFrame() {
        if (camera == null || isFinishing()) return;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (data != null && data.length > 0 && BitmapFactory.decodeByteArray(data, 0, data.length) != null) {
                    HashMap<String, byte[]> images = new HashMap<>();
                    images.put("image_best", data);
                    finishWith("verify_success", "验证成功", images);
                } else {
                    finishWith("liveness_detection_failed", "活体检测失败", null);
                }
            }
        });
    }

    private void finishWith(String outcome, String text, HashMap<String, byte[]> images) {
        JSONObject result = new JSONObject();
        try {
            result.put("resultcode", getResources().getIdentifier(outcome, "string", getPackageName()));
            result.put("result", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("result", result.toString());
        if (images != null) data.putExtra("images", images);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) camera.setPreviewDisplay(holder);
        } catch (java.io.IOException e) {
            finishWith("liveness_detection_failed_not_video", "无法打开摄像头", null);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
