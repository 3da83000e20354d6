/*
 * Checks that confirming a photo on the preview screen uploads it and returns its URL. The test
 * clears the static storage keys, writes a gallery photo into the app's external files, opens the
 * preview on that path and taps confirm.
 */
package com.ellezo.remotesign.sign.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.SplashActivity;
import java.io.File;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** An ID photo confirmed on its preview goes to the OSS bucket with the keys the sign server hands out. */
public class PreviewPicActivityTest extends RemoteSignHost {

    @Test
    public void uploadsTheConfirmedPhotoToOss() throws Exception {
        // Cleared so that the confirm has to fetch the keys from the sign server; the last check
        // sees them filled again.
        SplashActivity.ALI_KEYID = "";
        SplashActivity.ALI_KEYSECRET = "";
        galleryPhoto("idfront");
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "idfront.jpg");
        PreviewPicActivity preview = Robolectric.buildActivity(PreviewPicActivity.class,
                new Intent().putExtra("photo_path", photo.getAbsolutePath()).putExtra("photo_direction", true)).setup().get();
        preview.findViewById(R.id.iv_preview_confirm).performClick();
        waitFor(preview::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        String url = shadowOf(preview).getResultIntent().getStringExtra("photo_url");
        // The object key is the photo's absolute local path appended to the bucket folder, and the
        // server's newest file entry ends with that same path.
        assertEquals("http://bucket.oss.example/ellezo_remotesign/" + photo.getAbsolutePath(), url);
        JSONArray files = server.db.getJSONArray("rsFiles");
        assertTrue(files.getJSONObject(files.length() - 1).getString("id").endsWith(photo.getAbsolutePath()));
        assertEquals("LTAIrsdemo0001", SplashActivity.ALI_KEYID);
    }
}
