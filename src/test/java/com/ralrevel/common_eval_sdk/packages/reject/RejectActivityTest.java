/*
 * Opens the rejected order KDJ900004 the way the rejected list does, retakes its rejected photo
 * and uploads it. It then reads the test server's data: the order must be back at status 1, with
 * the retaken photo stored in qiniu and no longer flagged as rejected. uploadServiceReady runs
 * before the upload screen is reached.
 */
package com.ralrevel.common_eval_sdk.packages.reject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.packages.upload.UploadActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A rejected order: the rejected photo is taken again and the order goes back to evaluation. */
public class RejectActivityTest extends EvalHost {

    @Test
    public void theRejectedPhotoIsRetakenAndTheOrderResubmitted() throws Exception {
        signIn();
        uploadServiceReady();
        // opened from the rejected orders list as SDKListLogic opens it
        RejectActivity reject = Robolectric.buildActivity(RejectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RejectActivity.class).putExtra("order_id", "KDJ900004")).setup().get();
        RecyclerView rows = reject.findViewById(R.id.rv_photo);
        // The adapter is set only once the order has loaded, so a non-null adapter marks the load.
        // The idle lets the rows bind before their text is read.
        waitFor(() -> rows.getAdapter() != null);
        idle(300);
        // 0 重拍照片, 1 the rejected photo with its reason, 2 the photo to take again
        assertTrue(visibleText(rows).contains("照片模糊，请在光线充足处重拍"));
        assertEquals("QD20200104001", ((TextView) reject.findViewById(R.id.tv_pre_vin)).getText().toString());
        // Tapping row 2, the slot to retake, opens the camera. shoot supplies the yellow test
        // picture as the capture.
        tap(rows, 2, 0);
        shoot(reject, picture("again", Color.YELLOW));

        reject.findViewById(R.id.tv_upload).performClick();
        UploadActivity upload = waitForActivity(UploadActivity.class);
        // The button changing to 上传完成 marks the end of the whole upload, including resubmitting
        // the order.
        waitFor(() -> "上传完成".contentEquals(((TextView) upload.findViewById(R.id.tv_upload)).getText()));
        JSONArray orders = server.db.getJSONArray("eval_orders");
        // Index 3 depends on the order of the seeded eval_orders; the order_id check below guards
        // that assumption.
        JSONObject order = orders.getJSONObject(3);
        assertEquals("KDJ900004", order.getString("order_id"));
        assertEquals(1, order.getInt("status"));
        // Index 1 is the photo that was rejected and has now been retaken.
        JSONObject retaken = order.getJSONArray("photos").getJSONObject(1);
        assertEquals("左前45度", retaken.getString("category"));
        assertEquals("qiniu", retaken.getString("storage"));
        // optBoolean gives false when the key is absent, so the test passes whether the flag was
        // cleared or removed.
        assertFalse(retaken.optBoolean("rejected"));
    }
}
