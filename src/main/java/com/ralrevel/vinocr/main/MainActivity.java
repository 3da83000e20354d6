/*
 * Opens the VIN scanner in either of two modes and shows the result of a single scan. ocr starts
 * the scanner without asking for a result. ocrOnce starts it for a result, which onActivityResult
 * then shows as text and as a bitmap.
 */
package com.ralrevel.vinocr.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.vinocr.ScanVinActivity;
import com.ralrevel.vinocr.data.Result;

public class MainActivity extends AppCompatActivity {
    private ImageView ivImg;
    private TextView tvResult;
    private final int REQUEST_CODE_SCAN=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ivImg=findViewById(R.id.iv_scan_img);
        tvResult=findViewById(R.id.tv_result);
    }

    public void ocr(View view) {
        // Not started for a result, so nothing from this launch comes back through
        // onActivityResult.
        startActivity(createIntent(false));
    }

    private Intent createIntent(boolean once) {
        // The two launches differ only in the boolean stored under "scan_once".
        return new Intent(this, ScanVinActivity.class).putExtra("scan_once",once);
    }

    public void ocrOnce(View view) {
        startActivityForResult(createIntent(true),REQUEST_CODE_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and returns without data are ignored.
        if(resultCode==RESULT_OK&&data!=null){
            if(requestCode==REQUEST_CODE_SCAN){
                // The scan result arrives as a Parcelable under "vin_result"; its string form goes
                // to the text view and its bitmap to the image view.
                Result r=data.getParcelableExtra("vin_result");
                tvResult.setText(r.toString());
                ivImg.setImageBitmap(r.getBitmap());
            }
        }
    }
}
