// Stand-in for the vendor's OpenCV face-capture module (not served on Maven Central): only the members this app calls.
// There is no face detector here: the face photo is taken by the device's camera app
// (ACTION_IMAGE_CAPTURE; int extra FDCameraIndex 98 asks for the front camera, 99 the back one) and
// returned as result code 157 with the saved JPEG's path in the extra "facepath". A cancelled
// capture, or no camera app, returns RESULT_CANCELED.
package com.ellezo.opencvface.opencv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

public class EllezoFdActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        boolean front = getIntent().getIntExtra("FDCameraIndex", 98) == 98;
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("android.intent.extras.CAMERA_FACING", front ? 1 : 0);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = resultCode == RESULT_OK && data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        File file = new File(getCacheDir(), "face_" + System.currentTimeMillis() + ".jpg");
        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                setResult(157, new Intent().putExtra("facepath", file.getAbsolutePath()));
                finish();
                return;
            } catch (Exception ignored) {
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
