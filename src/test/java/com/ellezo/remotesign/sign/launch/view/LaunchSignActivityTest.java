/*
 * Drives the sign-launch form end to end. A camera shadow answers any shot with a small JPEG,
 * gallery picks are delivered as activity results, and the signs the server stored are read back
 * from its database to check what the form sent. The main test fills the amount and term, uploads
 * three photos by both routes, launches, takes the face photo, waits for the queue dialog and then
 * cancels. The other two tests open an order with another bank code: one is refused for its
 * position, the other reaches the no-agent message.
 */
package com.ellezo.remotesign.sign.launch.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.sign.launch.multiple.ICBC.ICBCPreviewPicActivity;
import com.ellezo.remotesign.sign.launch.multiple.ICBC.ICBCTakePicAvtivity;
import java.io.ByteArrayOutputStream;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Filling and launching a sign: its fields, its photos, the face photo and the queue. */
@Config(shadows = LaunchSignActivityTest.ShootingCamera.class)
public class LaunchSignActivityTest extends RemoteSignHost {

    /** The device's camera: a shot gives a JPEG. */
    @Implements(Camera.class)
    public static class ShootingCamera extends ShadowCamera {
        /**
         * Replaces the real capture. It draws a blank 80×60 bitmap, compresses it to JPEG at
         * quality 90 and hands the bytes to the jpeg callback on the calling thread, so the photo
         * screen goes on at once. The shutter and raw callbacks are never called, and the camera
         * argument is null.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /**
     * Delivers RESULT_OK, with the photo from galleryPhoto as the intent data, to the form for the
     * request forResult gives, as if the user had chosen it in a gallery.
     */
    private static void gallery(Activity form, String photo) throws Exception {
        shadowOf(form).receiveResult(forResult(form), Activity.RESULT_OK, new Intent().setData(galleryPhoto(photo)));
    }

    /** The last sign the server stored for the order. */
    private static JSONObject sign(String orderNo) throws Exception {
        // Scans every stored sign and overwrites found on each match, so the last sign for the
        // order wins; null when none matches.
        JSONObject found = null;
        for (int i = 0; i < server.db.getJSONArray("rsSigns").length(); i++)
            if (server.db.getJSONArray("rsSigns").getJSONObject(i).getString("orderNo").equals(orderNo))
                found = server.db.getJSONArray("rsSigns").getJSONObject(i);
        return found;
    }

    @Test
    public void launchesASignWithItsFieldsAndPhotosIntoTheQueue() throws Exception {
        LaunchSignActivity form = open(splash(order().build()));
        View root = form.getWindow().getDecorView();
        View start = form.findViewById(R.id.btn_launchsign_start);
        assertTrue(visibleText(root).contains("新车贷款标准问题"));
        assertFalse(start.isEnabled());

        ((EditText) find(root, "请输入贷款金额")).setText("90000");
        click(root, "请选择贷款期限");
        pick("24期");

        // ID card front: shot on the photo screen, checked on its preview, uploaded
        click(root, "请上传身份证正面");
        pick("通过拍摄上传");
        ICBCTakePicAvtivity shoot = screen(ICBCTakePicAvtivity.class);
        // Calls the surface callback by hand with the preview's holder before the shutter is
        // tapped, as a shown surface would.
        shoot.surfaceCreated(((SurfaceView) shoot.findViewById(R.id.sv_takephoto_preview)).getHolder());
        shoot.findViewById(R.id.iv_takephoto_start).performClick();
        ICBCPreviewPicActivity preview = screen(ICBCPreviewPicActivity.class);
        preview.findViewById(R.id.iv_preview_confirm).performClick();
        waitFor(preview::isFinishing);
        result(shoot, preview);
        assertTrue(shoot.isFinishing());

        // ID card back and the contract: from the gallery (the other image blocks leave the pick alone)
        click(root, "请上传身份证反面");
        pick("通过本地图片上传");
        gallery(form, "idback");
        click(root, "请上传购车合同");
        pick("通过本地图片上传");
        gallery(form, "contract");
        // Each upload removes its block's prompt, so the wait ends once both prompts are gone. The
        // front's prompt is gone too, while the driving-licence block, never filled, still
        // prompts; that photo is therefore not needed for the start button to turn enabled.
        waitFor(() -> find(root, "请上传身份证反面") == null && find(root, "请上传购车合同") == null);
        assertTrue(find(root, "请上传身份证正面") == null && find(root, "请上传行驶证") != null);

        assertTrue(start.isEnabled());
        start.performClick();
        facePhoto(form);
        waitFor(() -> lastDialogText().contains("正在排队，您前面还有0位客户"));

        JSONObject sign = sign("LY20240001");
        assertEquals("LY20240001", sign.getString("orderNo"));
        assertEquals("90000", sign.getString("loanAmount"));
        assertEquals("24期", sign.getString("loanTerm"));
        assertEquals("大众 朗逸 2021款 1.5L 自动风尚版", sign.getString("carType"));
        assertEquals("q1", sign.getString("reportOther.questionTypeId"));
        for (String photo : new String[]{"idCardFront", "idCardVerso", "contractPic", "facePicUrl"})
            assertTrue(photo, sign.getString(photo).startsWith(server.url() + "/api/file/get?id="));
        // the contract's optional second cell (首付凭证) left empty adds no trailing entry
        assertFalse(sign.getString("contractPic"), sign.getString("contractPic").endsWith(","));
        // A newly launched sign is stored with status 0; cancelling from the queue dialog moves it
        // to -1.
        assertEquals(0, sign.getInt("status"));

        clickInDialog("取消面签");
        // The wait reads the object sign() took from the server's database, so it passes only if
        // the server updates that stored entry in place.
        waitFor(() -> sign.optInt("status") == -1);
    }

    @Test
    public void refusesALaunchOutsideTheOrdersArea() throws Exception {
        // Sets the device position before the form opens; the no-agent test opens the same order
        // without this call and gets past the launch to the face photo.
        locate(39.90, 116.40);
        LaunchSignActivity form = open(splash(order().setUserName("李小红").setIdCard("330106199202023456")
                .setOrderNo("LY20240002").setBankCode("ABC3301").build()));
        int signs = server.db.getJSONArray("rsSigns").length();
        form.findViewById(R.id.btn_launchsign_start).performClick();
        idle(500);
        assertTrue(lastDialogText().contains("当前位置不允许发起面签"));
        assertEquals(signs, server.db.getJSONArray("rsSigns").length());
    }

    @Test
    public void tellsThatTheBankHasNoAgentOnline() {
        LaunchSignActivity form = open(splash(order().setUserName("李小红").setIdCard("330106199202023456")
                .setOrderNo("LY20240002").setBankCode("ABC3301").build()));
        // The bank shows as offline as soon as the form opens, yet the start button still leads to
        // the face photo; only after that does the no-agent message appear.
        assertEquals("离线", ((TextView) form.findViewById(R.id.tv_launchsign_bankstatus)).getText().toString());
        form.findViewById(R.id.btn_launchsign_start).performClick();
        facePhoto(form);
        waitFor(() -> lastDialogText().contains("当前银行无在线坐席"));
    }
}
