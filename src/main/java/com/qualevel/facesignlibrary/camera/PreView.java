/*
 * Displays test.jpg from the root of external storage in the layout's image view.
 */
package com.qualevel.facesignlibrary.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevel.facesignlibrary.R;

public class PreView extends AppCompatActivity {
    private ImageView previewImage;

    private void loadPreviewImage() {
        String path  = Environment.getExternalStorageDirectory().getPath() + "/test.jpg";
        previewImage = findViewById(R.id.imageView);

        // decodeFile returns null for a missing or undecodable file, which leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        previewImage.setImageBitmap(bitmap);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captrue_pre_view);
        // Runs after setContentView, since findViewById needs the inflated layout.
        loadPreviewImage();

    }

}
