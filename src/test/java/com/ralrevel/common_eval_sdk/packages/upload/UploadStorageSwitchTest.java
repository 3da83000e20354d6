package com.ralrevel.common_eval_sdk.packages.upload;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.TextView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import org.json.JSONObject;
import org.junit.Test;

/** The upload leaves a cloud store that keeps refusing for the next one the config names. */
public class UploadStorageSwitchTest extends EvalHost {

    @Test
    public void afterRepeatedStorageErrorsTheNextStoreIsUsed() throws Exception {
        signIn();
        uploadServiceReady();
        server.db.getJSONObject("eval_storage").getJSONObject("qiniu").put("quota", 0); // the Qiniu bucket is full
        UploadActivity upload = UploadActivityTest.upload(UploadActivityTest.takeAll("KDJ900006", picture("l", Color.BLUE), picture("f", Color.RED), picture("r", Color.GREEN)));
        // three photos and the video refused: the upload fails and the order is not submitted
        waitFor(() -> "继续上传".equals(UploadActivityTest.button(upload)));
        assertEquals("上传失败", ((TextView) dialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, UploadActivityTest.serverOrder("KDJ900006").getInt("status"));

        upload.findViewById(R.id.tv_upload).performClick();
        waitFor(() -> "上传完成".equals(UploadActivityTest.button(upload)));
        JSONObject order = UploadActivityTest.serverOrder("KDJ900006");
        assertEquals(1, order.getInt("status"));
        assertEquals("qcloud", order.getJSONArray("photos").getJSONObject(0).getString("storage"));
        assertEquals("qcloud", order.getJSONObject("video").getString("storage"));
    }
}
