/*
 * Screen that shows the ClipCamera preview with shoot and cancel buttons. Shoot asks ClipCamera to
 * take a picture for the launching Intent's "path" extra. Cancel and back both finish the screen.
 */
package com.qualevel.facesignlibrary.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.base.BaseActivity;

public class CaptureActivity extends BaseActivity implements View.OnClickListener, ClipCamera.AutoFocusListener {
    private Button shootButton;
    private ClipCamera cameraView;

    private Button cancelButton;

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdk_activity_captrue;
    }

    public void initViews() {
        cameraView = (ClipCamera) findViewById(R.id.sdk_surface_view);
        shootButton = (Button) findViewById(R.id.sdk_btn_shoot);
        cancelButton = (Button) findViewById(R.id.sdk_btn_cancle);
        shootButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Registers this activity so ClipCamera's focus callback comes back to onAutoFocus, which
        // calls autoFocus on the same view.
        cameraView.setIAutoFocus(this);
    }


    public void takePhoto() {
        // If the launching Intent has no "path" extra, null is passed as the path.
        cameraView.takePicture(this, getIntent().getStringExtra("path"));
        // Disabled after the first tap so a second capture can't start; nothing in this class
        // enables it again.
        shootButton.setClickable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.sdk_btn_shoot) {
            takePhoto();
        }
        if (view.getId() == R.id.sdk_btn_cancle) {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


    }

    @Override
    public void onAutoFocus() {
        cameraView.autoFocus();
    }
}
