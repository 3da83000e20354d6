// Stand-in for RecorderManager (com.github.MingYueChunQiu, not served on Maven Central): only the
// members this app calls.
// It records no video itself: it hands the recording to the device's camera app
// (ACTION_VIDEO_CAPTURE, limited to the requested duration) and returns that file's path. Without
// a camera app, or when the recording is cancelled or its file cannot be found, it returns
// RESULT_CANCELED.
package com.mingyuechunqiu.recordermanager.feature.main.container;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoRequestOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerFactory;

public class RecordVideoActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        RecordVideoRequestOption option = getIntent().getParcelableExtra("EXTRA_record_video_request_option");
        if (option != null && option.getMaxDuration() > 0) {
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, option.getMaxDuration());
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = getPath(data.getData());
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RecorderManagerFactory.EXTRA_RECORD_VIDEO_RESULT_INFO, new RecordVideoResultInfo(path)));
        }
        finish();
    }

    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
