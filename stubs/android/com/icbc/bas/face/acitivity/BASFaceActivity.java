// Stand-in for the ICBC BAS face-liveness SDK (a vendor AAR, not served on Maven Central): only the members this app calls.
// There is no liveness engine here: the face image is taken by the device's camera app
// (ACTION_IMAGE_CAPTURE); the app's callback then accepts or rejects it. Without a camera app the
// check fails with LiveCheckError.NO_CAMERA; a cancelled capture returns RESULT_CANCELED.
package com.icbc.bas.face.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.icbc.bas.face.base.Result;
import com.icbc.bas.face.defines.ILiveCheckCallback;
import com.icbc.bas.face.defines.LiveCheckError;
import com.icbc.bas.face.main.BASFaceConfig;
import com.icbc.bas.face.utils.BASFaceHelper;

import java.io.File;
import java.io.FileOutputStream;

public class BASFaceActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        BASFaceConfig config = (BASFaceConfig) getIntent().getSerializableExtra("bas_config");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra("android.intent.extras.CAMERA_FACING", config == null || config.isFrontCamera() ? 1 : 0);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            finishWith(false, LiveCheckError.NO_CAMERA, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File file = new File(getCacheDir(), "bas_face_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            finishWith(false, LiveCheckError.NO_CAMERA, null);
            return;
        }
        Result result = new Result(file.getAbsolutePath(), new Result.Decision() {
            @Override
            public void decided(Result r, boolean accepted) {
                finishWith(accepted, LiveCheckError.CAPTURE_REJECTED, r.getImagePath());
            }
        });
        ILiveCheckCallback callback = BASFaceHelper.getInstance().getCallback();
        if (callback == null || !callback.onCaptureSuccess(this, result)) result.success();
    }

    private void finishWith(boolean success, int errorCode, String imagePath) {
        Intent intent = new Intent().putExtra("bas_result_success", success);
        if (success) intent.putExtra("result_image_path", imagePath);
        else intent.putExtra("bas_result_error_code", errorCode)
                .putExtra("bas_result_error_message", LiveCheckError.getErrorDesc(errorCode));
        setResult(RESULT_OK, intent);
        finish();
    }
}
