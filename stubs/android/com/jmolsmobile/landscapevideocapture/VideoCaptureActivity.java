// Stand-in for LandscapeVideoCapture's recorder screen (com.jmolsmobile.landscapevideocapture, a
// customised fork not served by Maven Central): there is no camera or microphone here, so nothing
// is recorded. A video already at the output path (one the user or a test provides) is handed back
// as the recording; otherwise the capture ends cancelled.
package com.jmolsmobile.landscapevideocapture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

public class VideoCaptureActivity extends Activity {
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(EXTRA_OUTPUT_FILENAME);
        if (path != null && new File(path).length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
