/*
 * Creates a sign order through the SDK screens after `orderOnServer` has entered the host's order
 * over HTTP, as the entry screens would. The path runs from the order screen to the sign-order
 * screen, then the client verification list. From there come the licence notice, liveness, the
 * liveness result, face compare and the four-factor bank card check, each started for a result and
 * handed back to the verification screen with `returnResult`. Submitting returns to the order
 * screen. The test checks the on-screen text, plus the sign record and billing record stored in
 * `server.db`.
 */
package com.qualevel.facesignlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.megvii.livenesslib.LivenessActivity;
import com.qualevel.facesignlibrary.FaceSignHost;
import com.qualevel.facesignlibrary.R;
import java.io.File;
import java.nio.file.Files;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every `Camera` used while these tests run goes through `FaceCamera`.
 */
@Config(shadows = SignOrderTest.FaceCamera.class)
public class SignOrderTest extends FaceSignHost {

    /** The camera in front of the signer: its pictures are the signer's face. */
    @Implements(Camera.class)
    public static class FaceCamera extends ShadowCamera {
        /**
         * Shared by every camera instance; it is null until the test sets it, just before liveness
         * starts.
         */
        static byte[] picture;

        /**
         * Each picture is handed straight to the JPEG callback with a null camera; the shutter and
         * raw callbacks are not called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** Create a sign order for 张三: liveness (behind the licence check), face compare, four-factor check, submit. */
    @Test
    public void verifySignerAndCreateSignOrder() throws Exception {
        // The number is the one the server assigns on submit, which the order screen must list
        // before the test goes on.
        String orderNumber = orderOnServer("VS-2001");
        // The controller is kept so that the same order screen can be paused, stopped and given a
        // new intent after submission.
        ActivityController<? extends Activity> orderScreen = enterOrder(config("VS-2001"));
        Activity order = orderScreen.get();
        waitFor(() -> visibleText(order.getWindow().getDecorView()).contains(orderNumber));
        order.findViewById(R.id.sdk_create).performClick();

        YWSignOrderActivity sign = show(started(YWSignOrderActivity.class).intent);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the signers have arrived
        sign.findViewById(R.id.sdk_signer_type).performClick();
        Dialog signers = ShadowDialog.getLatestDialog();
        // Row 0 is the first client `orderOnServer` entered (the borrower), so that name appears
        // on the signer field.
        row(signers.findViewById(R.id.list_client), 0, R.id.cb).performClick();
        signers.findViewById(R.id.tv_submit).performClick();
        assertEquals("张三", ((TextView) sign.findViewById(R.id.sdk_signer_type)).getText().toString());
        sign.findViewById(R.id.sdk_create_signorder).performClick();

        ClientVerifyActivity verify = show(started(ClientVerifyActivity.class).intent);
        RecyclerView clients = verify.findViewById(R.id.list_clients);
        // Before any check, the client's row reports that neither liveness nor the four-factor
        // check has passed.
        assertEquals("未活体认证，未四要素认证", ((TextView) row(clients, 0, R.id.tv_type)).getText().toString());
        row(clients, 0, R.id.tv_type).performClick();

        // The liveness licence can't be fetched here: the notice offers only a retry.
        ShadowActivity.IntentForResult toNotice = started(YWFaceNoticeActivity.class);
        // Only the retry control shows while the connect control stays hidden.
        Activity notice = show(toNotice.intent);
        waitFor(() -> notice.findViewById(R.id.sdk_reconnect).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, notice.findViewById(R.id.sdk_connect).getVisibility());
        // The test goes on behind the licence check, as if the notice had passed.
        shadowOf(verify).receiveResult(toNotice.intent, Activity.RESULT_OK, new Intent());

        // The face photo is built from the same `ZHANG_FACE` value that went into the borrower's
        // card photo, which is what face compare later scores.
        FaceCamera.picture = Files.readAllBytes(photo("zhang-face", ZHANG_FACE, ZHANG_FACE).toPath());
        ShadowActivity.IntentForResult toLiveness = started(LivenessActivity.class);
        Activity liveness = show(toLiveness.intent);
        // Two simulated seconds give the liveness screen time to take its pictures through
        // `FaceCamera` and finish.
        idle(2000);
        returnResult(liveness, verify, toLiveness);

        ShadowActivity.IntentForResult toResult = started(YWFaceResultActivity.class);
        Activity result = show(toResult.intent);
        Button next = result.findViewById(R.id.sdk_result_next);
        // The button reads 完成 only once the liveness result has loaded.
        waitFor(() -> "完成".contentEquals(next.getText()));
        next.performClick();
        returnResult(result, verify, toResult);

        ShadowActivity.IntentForResult toCompare = started(YWFaceCompareActivity.class);
        Activity compare = show(toCompare.intent);
        waitFor(() -> compare.findViewById(R.id.sdk_compare_next).getVisibility() == View.VISIBLE);
        assertEquals("人脸比对成功，相似度为", ((TextView) compare.findViewById(R.id.sdk_compare_result)).getText().toString());
        // The score shown must parse as a number of at least 70.
        assertTrue(Double.parseDouble(((TextView) compare.findViewById(R.id.sdk_similar_score)).getText().toString()) >= 70);
        compare.findViewById(R.id.sdk_compare_next).performClick();
        returnResult(compare, verify, toCompare);

        ShadowActivity.IntentForResult toCheck = started(VerificationActivity.class);
        Activity check = show(toCheck.intent);
        // The card field is focused and filled, then left by focusing the phone field. The test
        // then waits for the bank name lookup to fill in.
        EditText card = check.findViewById(R.id.et_bank_card);
        card.requestFocus();
        card.setText("6222020200112233445");
        check.findViewById(R.id.et_phone_num).requestFocus();
        waitFor(() -> "中国工商银行".contentEquals(((TextView) check.findViewById(R.id.tv_bank_name)).getText()));
        ((EditText) check.findViewById(R.id.et_phone_num)).setText("13800000001");
        check.findViewById(R.id.bt_verify).performClick();
        // Waits for an `AlertDialog` in particular, because another kind of dialog can be the
        // latest one while the check runs.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        returnResult(check, verify, toCheck);
        // With liveness, compare and the bank check passed, the same row now reports both checks
        // as passed.
        assertEquals("活体认证成功，四要素认证成功", ((TextView) row(clients, 0, R.id.tv_type)).getText().toString());

        verify.findViewById(R.id.btn_submit).performClick();
        // Submitting starts the order screen again; its intent is kept for delivery as a new
        // intent below.
        Intent back = started(YWEnterOrderActivity.class).intent;
        assertEquals("面签单创建成功", lastToast());
        JSONObject signRecord = server.db.getJSONArray("faceOrders").getJSONObject(0).getJSONArray("faceviewList").getJSONObject(0);
        // The order's first sign record is stored with status "6".
        assertEquals("6", signRecord.getString("status"));
        // The billing record appears later than the toast, so it is waited for; it carries the
        // same order number.
        waitFor(() -> server.db.optJSONArray("faceBillings").length() > 0);
        assertEquals(orderNumber, server.db.getJSONArray("faceBillings").getJSONObject(0).getString("orderNumber"));

        // The order screen (singleTask) comes back with the new sign record, ready to queue.
        orderScreen.pause().stop();
        // Because the order screen is `singleTask`, the existing instance receives the intent
        // through `onNewIntent` and is restarted, instead of a new screen being built.
        orderScreen.newIntent(back).restart().resume();
        waitFor(() -> visibleText(order.getWindow().getDecorView()).contains("开始排队"));
        assertTrue(visibleText(order.getWindow().getDecorView()).contains(signRecord.getString("faceviewNumber")));
    }

    /** The host's order VS-n entered on the server as the entry screens send it: 张三 and 李四 with their card photos. */
    private String orderOnServer(String remote) throws Exception {
        // A single OkHttp client serves the enter call, every upload and the submit.
        OkHttpClient http = new OkHttpClient();
        // Enter is called without a token; the token it returns authorises each later call.
        JSONObject enter = call(http, null, "sdk/v1.2/enter", RequestBody.create(MediaType.parse("application/json"), new JSONObject()
                .put("remoteNumber", remote).put("key", "FS-KEY-DEMO-0001").put("bank", "中国工商银行").put("guaranteeCode", "GC-01").toString()));
        String token = enter.getString("token");
        // Client type 1 is the borrower and type 2 the guarantor; each has its card images
        // uploaded before the order is built.
        JSONArray clients = new JSONArray()
                .put(client(http, token, 1, "借款人", "张三", ZHANG, photo("zhang-card", ZHANG_CARD, ZHANG_FACE)))
                .put(client(http, token, 2, "担保人", "李四", LI, photo("li-card", LI_CARD, LI_FACE)));
        // The order sends the client list with the uploaded image paths, and `businessField`
        // carries code/value pairs.
        JSONObject order = new JSONObject().put("remoteNumber", remote).put("sdkKey", "FS-KEY-DEMO-0001").put("businessCode", "01")
                .put("loanBank", "ICBC").put("loanNumber", "120000").put("guaranteeCode", "GC-01").put("clientList", clients)
                .put("businessField", new JSONArray().put(new JSONObject().put("code", "carBrand").put("value", "大众朗逸"))
                        .put(new JSONObject().put("code", "carPrice").put("value", "150000")));
        // The server's order number, taken from the submit answer's `data`, is what the order
        // screen will show.
        return call(http, token, "sdk/order/submit", RequestBody.create(MediaType.parse("application/json"), order.toString())).getString("orderNumber");
    }

    private JSONObject client(OkHttpClient http, String token, int type, String typeName, String name, String cardNo, File front) throws Exception {
        // The front image goes to the ID-card OCR endpoint and the stored path comes back; the
        // back is a single-colour emblem photo.
        String frontPath = call(http, token, "face/ocr/idcard", file(front)).getString("path");
        String backPath = call(http, token, "face/ocr/idcard/emblem", file(photo("emblem", 0xB0BEC5, 0xB0BEC5))).getString("path");
        // `relationId` is 1 for type 1 and 4 for any other type, so the guarantor (type 2) gets 4.
        return new JSONObject().put("clientType", type).put("clientTypeName", typeName).put("clientName", name).put("clientCardNo", cardNo)
                .put("idCardFront", frontPath).put("idCardBack", backPath).put("relationId", type == 1 ? 1 : 4);
    }

    private static RequestBody file(File f) {
        // Builds a multipart form with one part named "file", typed `image/jpeg`.
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", f.getName(), RequestBody.create(MediaType.parse("image/jpeg"), f)).build();
    }

    private static JSONObject call(OkHttpClient http, String token, String path, RequestBody body) throws Exception {
        // Each path is joined to the server URL under `/facesign/`, so `sdk/v1.2/enter` posts to
        // `<server>/facesign/sdk/v1.2/enter`.
        Request.Builder request = new Request.Builder().url(server.url() + "/facesign/" + path).post(body);
        // With a null token, as for enter, no `Authorization` header is sent.
        if (token != null) request.header("Authorization", token);
        // The call runs synchronously and the whole body is parsed as one JSON object.
        JSONObject answer = new JSONObject(http.newCall(request.build()).execute().body().string());
        // The envelope's `code` must be 200; otherwise the test fails with the full answer as its
        // message.
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        return answer.getJSONObject("data");
    }
}
