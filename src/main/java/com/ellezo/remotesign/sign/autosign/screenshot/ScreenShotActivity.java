/*
 * Screen with no layout that takes one screenshot of the sign screen and uploads it with the sign
 * number. It asks the user for screen-capture permission; if that is refused, it just closes. Once
 * granted, it moves itself to the back and mirrors the display into an ImageReader. The first
 * frame is cropped to size and capture is stopped. The frame is then saved as a JPEG in the cache
 * and uploaded, and the activity finishes whatever the server answers. onDestroy releases the
 * capture if it is still running.
 */
package com.ellezo.remotesign.sign.autosign.screenshot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.ellezo.remotesign.bean.result.BaseResult;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 截取一次面签画面并上传，作为自助面签的截图留存。需要用户允许录屏。
 */
public class ScreenShotActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    /**
     * Taken from the "autosign_signon" extra; used both in the file name and as the upload's
     * signOn field.
     */
    private String signOn;
    private MediaProjection mProjection;
    private VirtualDisplay mVirtualDisplay;
    private ImageReader mImageReader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signOn = getIntent().getStringExtra("autosign_signon");
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            // If the capture request cannot be started, the activity closes without taking a shot.
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refusal by the user, or a result for some other request, ends the activity without
        // capture.
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mProjection = manager.getMediaProjection(resultCode, data);
        if (mProjection == null) {
            finish();
            return;
        }
        // The capture starts once this screen has stepped aside, so the sign screen is what is taken.
        moveTaskToBack(false);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The reader matches the screen size and RGBA byte order and holds one image, so only the
        // latest frame is kept.
        mImageReader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1);
        mVirtualDisplay = mProjection.createVirtualDisplay("remotesign_screenshot", metrics.widthPixels, metrics.heightPixels,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                // Removing the listener after the first frame ensures only one screenshot is
                // taken.
                reader.setOnImageAvailableListener(null, null);
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                // A row in the buffer can be longer than the visible width. With width 1080,
                // pixelStride 4 and rowStride 4352, rowPadding is 4352 − 4320 = 32 bytes, or 8
                // pixels. The bitmap is made 1088 wide to take each full row, then cropped to
                // 1080.
                int rowPadding = plane.getRowStride() - plane.getPixelStride() * image.getWidth();
                Bitmap bitmap = Bitmap.createBitmap(image.getWidth() + rowPadding / plane.getPixelStride(), image.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                if (rowPadding != 0) {
                    Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
                    bitmap.recycle();
                    bitmap = cropped;
                }
                image.close();
                // Capture is stopped before the slower upload so screen mirroring ends as soon as
                // the frame is in hand.
                stopCapture();
                upload(bitmap);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void upload(Bitmap bitmap) {
        // One file per sign number, so a second shot for the same sign overwrites the first. A
        // null signOn gives "null_screenshot.jpg".
        File file = new File(getCacheDir(), signOn + "_screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            finish();
            return;
        } finally {
            // The bitmap is recycled on both paths, since only the file is used after this.
            bitmap.recycle();
        }
        MultipartBody.Part part = MultipartBody.Part.createFormData("img", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        Map<String, RequestBody> map = new HashMap<>();
        // A null sign number is sent as an empty field.
        map.put("signOn", RequestBody.create(MediaType.parse("text/plain"), signOn == null ? "" : signOn));
        RetrofitHelper.getInstance().create(RequestService.class).uploadScreenShot(part, map).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                // The server's answer is not checked; the activity closes either way.
                finish();
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                finish();
            }
        });
    }

    /**
     * Each resource is released once and set to null, so the later call from onDestroy does
     * nothing when capture already stopped.
     */
    private void stopCapture() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopCapture();
        super.onDestroy();
    }
}
