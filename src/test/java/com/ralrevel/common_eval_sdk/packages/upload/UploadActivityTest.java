/*
 * Takes new orders from a stored draft through photos, video, preview and upload against the test
 * server. The server's db keeps orders under eval_orders and stored media under eval_files.
 * takeAll, upload, button and serverOrder are also used by UploadStorageSwitchTest. The three
 * tests cover a full upload, a refused order whose media are already stored, and an order id the
 * device does not have.
 */
package com.ralrevel.common_eval_sdk.packages.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.core.Constants;
import com.ralrevel.common_eval_sdk.model.OrderBean;
import com.ralrevel.common_eval_sdk.model.OrderDb;
import com.ralrevel.common_eval_sdk.packages.preview.UploadPreviewActivity;
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicActivity;
import com.ralrevel.common_eval_sdk.packages.take_video.TakeVideoActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A new order's photos by category and its video, previewed and uploaded to the cloud store, then submitted. */
public class UploadActivityTest extends EvalHost {

    /** The draft the add screen left (created on the server, kept on the device): its photos and video taken, then the preview. */
    static UploadPreviewActivity takeAll(String orderId, File licence, File front, File rear) throws Exception {
        // The draft has the province, city, brand and series ids the order is created with. The
        // refused-order test later changes city_id from 3 to 99 so the server refuses
        // create_order.
        OrderBean bean = new OrderBean();
        bean.setOrder_id(orderId);
        bean.setSystem_id(Constants.INSTANCE.getSystemId());
        bean.setSeries_name("宝马3系");
        bean.setCity_name("上海");
        bean.setProv_id(3);
        bean.setCity_id(3);
        bean.setBrand_id(2);
        bean.setSeries_id(21);
        // The out time is two hours (7,200,000 ms) after now.
        bean.setOut_time(System.currentTimeMillis() + 7200_000L);
        assertTrue(OrderDb.add(bean) > 0);
        // TakePicActivity gets only the order_id, so the draft has to be in OrderDb before this.
        TakePicActivity take = Robolectric.buildActivity(TakePicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TakePicActivity.class).putExtra("order_id", orderId)).setup().get();
        RecyclerView rows = take.findViewById(R.id.rv_photo);
        // The slots are usable once the adapter is set and the button reads 下一步; tapping earlier
        // could hit an unbound list.
        waitFor(() -> rows.getAdapter() != null && "下一步".contentEquals(((TextView) take.findViewById(R.id.tv_next)).getText()));
        // 0 证件照片, 1 行驶证, 2 车身照片, 3 左前45度, 4 右后45度, 5 附加车身照片 ...
        tap(rows, 1, 0);
        shoot(take, licence);
        tap(rows, 3, 0);
        shoot(take, front, rear);
        take.findViewById(R.id.tv_next).performClick();

        TakeVideoActivity video = waitForActivity(TakeVideoActivity.class);
        // tv_take starts VideoCaptureActivity. Its intent carries the output path as an extra.
        video.findViewById(R.id.tv_take).performClick();
        // the recorder is a device: the recording is the file the test puts where it records to
        File recorded = new File(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("com.jmolsmobile.extraoutputfilename"));
        recorded.getParentFile().mkdirs();
        // The first test later reads these exact bytes back from the store.
        Files.write(recorded.toPath(), "a recorded video".getBytes());
        // Returning from the capture screen is what makes TakeVideoActivity take up the recorded
        // file.
        returnTo(video, waitForActivity(VideoCaptureActivity.class));
        video.findViewById(R.id.tv_next).performClick();
        return waitForActivity(UploadPreviewActivity.class);
    }

    static UploadActivity upload(UploadPreviewActivity preview) {
        preview.findViewById(R.id.tv_upload).performClick();
        return waitForActivity(UploadActivity.class);
    }

    /**
     * The upload state is read from this label: 上传完成 when everything is done, 继续上传 after a
     * failure.
     */
    static String button(UploadActivity upload) {
        return ((TextView) upload.findViewById(R.id.tv_upload)).getText().toString();
    }

    static JSONObject serverOrder(String orderId) throws Exception {
        JSONArray orders = server.db.getJSONArray("eval_orders");
        // Linear search by order_id. An order that is missing fails the test with the id as its
        // message.
        for (int i = 0; i < orders.length(); i++) if (orders.getJSONObject(i).getString("order_id").equals(orderId)) return orders.getJSONObject(i);
        throw new AssertionError(orderId);
    }

    /** The bytes a cloud store keeps for a photo or video of an order. */
    static byte[] stored(JSONObject media) throws Exception {
        // A stored file matches only when both its storage name and its key equal the media's
        // storage and path. Its bytes are kept in base64.
        JSONArray files = server.db.getJSONArray("eval_files");
        for (int i = 0; i < files.length(); i++)
            if (files.getJSONObject(i).getString("storage").equals(media.getString("storage")) && files.getJSONObject(i).getString("key").equals(media.getString("path")))
                return Base64.getDecoder().decode(files.getJSONObject(i).getString("bytes"));
        throw new AssertionError("not stored: " + media);
    }

    @Test
    public void photosAndVideoAreTakenPreviewedUploadedAndTheOrderSubmitted() throws Exception {
        signIn();
        uploadServiceReady();
        // Solid-colour pictures in different colours keep the three files apart, so the front
        // photo can be matched by its bytes.
        File licence = picture("licence", Color.BLUE), front = picture("front", Color.RED), rear = picture("rear", Color.GREEN);
        byte[] frontBytes = Files.readAllBytes(front.toPath());
        UploadPreviewActivity preview = takeAll("KDJ900005", licence, front, rear);
        String shown = visibleText(preview.findViewById(R.id.rv_photo));
        // shown is also the failure message, so a miss prints what was visible.
        assertTrue(shown, shown.contains("行驶证") && shown.contains("左前45度") && shown.contains("右后45度"));
        // A visible rl_video shows the recorded video reached the preview.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_video).getVisibility());

        UploadActivity upload = upload(preview);
        waitFor(() -> "上传完成".equals(button(upload)));
        JSONObject order = serverOrder("KDJ900005");
        assertEquals(1, order.getInt("status"));
        JSONArray photos = order.getJSONArray("photos");
        // Three photos: the licence, the front and the rear.
        assertEquals(3, photos.length());
        for (int i = 0; i < photos.length(); i++) {
            assertEquals("qiniu", photos.getJSONObject(i).getString("storage"));
            // Only the front photo is compared byte for byte; the others are checked just for
            // their store.
            if (photos.getJSONObject(i).getString("category").equals("左前45度")) assertArrayEquals(frontBytes, stored(photos.getJSONObject(i)));
        }
        assertEquals("a recorded video", new String(stored(order.getJSONObject("video"))));
    }

    @Test
    public void aRefusedOrderIsNotSubmittedWhenAllMediaAreAlreadyStored() throws Exception {
        signIn();
        uploadServiceReady();
        UploadPreviewActivity preview = takeAll("KDJ900006", picture("l", Color.BLUE), picture("f", Color.RED), picture("r", Color.GREEN));
        OrderBean bean = OrderDb.selectOne("KDJ900006");
        bean.setCity_id(99); // a city the server does not serve: create_order is refused
        OrderDb.update(bean);
        UploadActivity upload = upload(preview);
        // The media were stored before the order was refused, so the photos and the video are
        // already on the server.
        waitFor(() -> "继续上传".equals(button(upload))); // the photos and the video stored, the order refused
        assertEquals(3, serverOrder("KDJ900006").getJSONArray("photos").length());
        assertTrue(serverOrder("KDJ900006").has("video"));
        // The first failure dialog is kept, so the retry's failure can be told apart by a new
        // dialog.
        Dialog first = dialog();
        upload.findViewById(R.id.tv_upload).performClick(); // again: nothing left to store, create_order refused again
        waitFor(() -> dialog() != first && "继续上传".equals(button(upload)));
        // Status 0 means the order was never submitted.
        assertEquals(0, serverOrder("KDJ900006").getInt("status"));
    }

    @Test
    public void anOrderMissingOnTheDeviceIsToldAndThePageCloses() {
        signIn();
        // The teardown at the end runs under this setting, so unbinding a connection that was
        // never bound throws there.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true); // as a device does for a never-bound connection
        ActivityController<UploadActivity> page = Robolectric.buildActivity(UploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("order_id", "KDJ999999")).setup();
        // The missing order is reported by a toast during setup, and the page finishes.
        assertEquals("订单不存在", lastToast());
        assertTrue(page.get().isFinishing());
        page.destroy();
    }
}
