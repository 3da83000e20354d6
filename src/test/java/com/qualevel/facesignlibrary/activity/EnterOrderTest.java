/*
 * Runs the face-sign library's order entry as the host starts it. The tests check a full new
 * order, a refused ID-card photo, and a business-field list whose rows are reused while scrolling.
 * The library's activities are never started by Robolectric itself: each test takes the recorded
 * start with started() and builds that activity with show(). Results from child screens are
 * delivered by hand with returnResult(), or with receiveResult for an album pick.
 */
package com.qualevel.facesignlibrary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.qualevel.facesignlibrary.FaceSignHost;
import com.qualevel.facesignlibrary.FaceSignKit;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each test uses its own host order number (VS-1001, VS-1002, VS-1003), so the orders stay apart
 * on the server.
 */
public class EnterOrderTest extends FaceSignHost {

    /** Enter a new order (two clients with ID-card photos, business fields, questions), then open it again. */
    @Test
    public void enterNewOrderThenOpenIt() throws Exception {
        // The controller is kept so that the same order screen can later get the new intent that
        // brings it back.
        ActivityController<? extends Activity> orderScreen = enterOrder(config("VS-1001"));
        Activity order = orderScreen.get();
        // No order yet for VS-1001: the client types come first.
        ShadowActivity.IntentForResult toChoose = started(ClientChooseActivity.class);
        // The client-type list lists 借款人 at row 0 and 担保人 at row 1, and fillClient fills those
        // rows in order.
        ClientChooseActivity choose = show(toChoose.intent);
        // Each front photo carries the card colour and face colour registered for that person.
        // fillClient adds the same plain back photo for both.
        fillClient(choose, 0, photo("zhang-front", ZHANG_CARD, ZHANG_FACE));
        fillClient(choose, 1, photo("li-front", LI_CARD, LI_FACE));
        // Row 1 shows 已完善 only after both of its photos have been saved.
        assertEquals("已完善", ((android.widget.TextView) row(choose.findViewById(R.id.list_client_type), 1, R.id.tv_type)).getText().toString());
        choose.findViewById(R.id.btn_next).performClick();

        YWBusinessFieldActivity fields = show(started(YWBusinessFieldActivity.class).intent);
        RecyclerView fieldList = fields.findViewById(R.id.fields_list);
        // The business has three fields. Only the first two are typed in before submitting.
        waitFor(() -> fieldList.getAdapter().getItemCount() == 3);
        ((EditText) row(fieldList, 0, R.id.et_value)).setText("宝马X1");
        ((EditText) row(fieldList, 1, R.id.et_value)).setText("300000");
        fields.findViewById(R.id.btn_submit).performClick();

        YWSpeechcraftActivity questions = show(started(YWSpeechcraftActivity.class).intent);
        RecyclerView questionList = questions.findViewById(R.id.conditions_list);
        ((View) row(questionList, 0, R.id.layout_answer).findViewById(R.id.rb_answer)).performClick();
        ((View) row(questionList, 1, R.id.layout_answer).findViewById(R.id.rb_answer)).performClick();
        // The submit button sits in the list's last row, after the two questions.
        row(questionList, 2, R.id.btn_submit).performClick();

        // The order screen (singleTask) comes back and shows the stored order.
        Intent back = started(YWEnterOrderActivity.class).intent;
        // The order screen is singleTask, so it is stopped and then restarted with the new intent
        // instead of being built again.
        orderScreen.pause().stop();
        orderScreen.newIntent(back).restart().resume();
        waitFor(() -> visibleText(order.getWindow().getDecorView()).contains("待面签"));
        // The order just stored is the first one in faceOrders.
        JSONObject stored = server.db.getJSONArray("faceOrders").getJSONObject(0);
        assertEquals("VS-1001", stored.getString("remoteNumber"));
        assertEquals(2, stored.getJSONArray("clientList").length());
        assertEquals("借款人是否知晓本次贷款的用途？", stored.getJSONArray("answers").getJSONObject(0).getString("question"));
        String shown = visibleText(order.getWindow().getDecorView());
        // The visible text serves as the failure message, so a failed check shows what the screen
        // held.
        assertTrue(shown, shown.contains(stored.getString("orderNumber")) && shown.contains("宝马X1") && shown.contains("借款人姓名")
                && shown.contains("李四") && shown.contains(LI));

        // Leaving hands the sign result back to the host.
        order.onBackPressed();
        assertTrue(order.isFinishing());
        // Going back finishes the order screen with the sign result as an extra that contains
        // signList.
        assertTrue(shadowOf(order).getResultIntent().getStringExtra(FaceSignKit.EXTRA_SIGN_RESULT).contains("signList"));

        // Opened again from the host, the order comes straight up.
        Activity reopened = enterOrder(config("VS-1001")).get();
        waitFor(() -> visibleText(reopened.getWindow().getDecorView()).contains("宝马X1"));
        assertTrue(visibleText(reopened.getWindow().getDecorView()).contains(stored.getString("orderNumber")));
    }

    /** A card of someone else is refused, and a client type without both photos stops the entry. */
    @Test
    public void missingIdCardPhotoStopsTheEntry() throws Exception {
        // Card and face in this photo belong to no one in the order, so the name check fails.
        Activity order = enterOrder(config("VS-1002")).get();
        ClientChooseActivity choose = show(started(ClientChooseActivity.class).intent);
        row(choose.findViewById(R.id.list_client_type), 0, R.id.tv_type).performClick();
        ShadowActivity.IntentForResult toInput = started(ClientInputActivity.class);
        ClientInputActivity input = show(toInput.intent);
        pick(input, R.id.iv_img_front, photo("wang-front", WANG_CARD, 0xE0AC69));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("姓名不一致，请重新上传", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Saving after the refusal still finishes the input screen, but the type stays incomplete.
        input.findViewById(R.id.btn_save).performClick();
        returnResult(input, choose, toInput);
        assertEquals("未完善", ((android.widget.TextView) row(choose.findViewById(R.id.list_client_type), 0, R.id.tv_type)).getText().toString());
        choose.findViewById(R.id.btn_next).performClick();
        // Next is refused with a toast naming the incomplete type, and no screen is started.
        assertEquals("请完善借款人信息", lastToast());
        assertEquals(null, shadowOf(choose).peekNextStartedActivity());
    }

    /** A long field list: a row scrolled out and shown again for another field keeps the two values apart. */
    @Test
    public void recycledFieldRowKeepsEachFieldsValue() throws Exception {
        // a business (ICBC/02) with more fields than the screen holds, and one question
        for (int i = 0; i < 30; i++)
            server.db.getJSONArray("faceFields").put(new JSONObject().put("bankCode", "ICBC").put("businessCode", "02").put("fieldCode", "f" + i)
                    .put("fieldName", "字段" + i).put("fieldType", "1").put("fieldLength", "20").put("required", 0));
        // Copies the first question under business 02, so the new business also has one question
        // to hand on to.
        server.db.getJSONArray("faceQuestions").put(new JSONObject(server.db.getJSONArray("faceQuestions").getJSONObject(0).toString()).put("businessCode", "02"));
        OrderConfig config = config("VS-1003");
        config.setBusinessCode("02");
        enterOrder(config);
        started(ClientChooseActivity.class);
        // Skips the client steps and opens the field screen directly with the config and bank code
        // that it needs.
        YWBusinessFieldActivity fields = show(new Intent(host, YWBusinessFieldActivity.class).putExtra("config", config).putExtra("bankCode", "ICBC"));
        RecyclerView fieldList = fields.findViewById(R.id.fields_list);
        waitFor(() -> fieldList.getAdapter().getItemCount() == 30);
        EditText typed = row(fieldList, 0, R.id.et_value);
        typed.setText("宝马X1");
        RecyclerView.ViewHolder holder = fieldList.findViewHolderForAdapterPosition(0);
        // Scrolls 40 px at a time, at most 100 times, until the holder of row 0 is shown again at
        // a later position, which means it has been reused for another field.
        for (int i = 0; i < 100 && (holder.getAdapterPosition() <= 0 || !typed.isShown()); i++) { // scroll down until that row shows another field
            fieldList.scrollBy(0, 40);
            idle(50);
        }
        int other = holder.getAdapterPosition();
        // The reused row must show that field's own empty value, not the 宝马X1 typed for row 0.
        String shown = typed.getText().toString();
        typed.setText("备注");
        fields.findViewById(R.id.btn_submit).performClick();
        // Submitting passes the config on to the question screen, so the values are read there by
        // field position.
        OrderConfig handedOn = (OrderConfig) started(YWSpeechcraftActivity.class).intent.getSerializableExtra("config");
        assertEquals("宝马X1", handedOn.getBusinessField().get(0).getValue());
        assertEquals("备注", handedOn.getBusinessField().get(other).getValue());
        assertEquals("", shown);
    }

    /** On the client input screen of the type: both ID-card photos from the album, then save. */
    private void fillClient(ClientChooseActivity choose, int type, File front) throws Exception {
        row(choose.findViewById(R.id.list_client_type), type, R.id.tv_type).performClick();
        ShadowActivity.IntentForResult toInput = started(ClientInputActivity.class);
        ClientInputActivity input = show(toInput.intent);
        pick(input, R.id.iv_img_front, front);
        // Waits for the front slot to be hidden before picking the back photo, so the two picks do
        // not overlap.
        waitFor(() -> row(input.findViewById(R.id.list_client), 0, R.id.iv_img_front).getVisibility() == View.GONE);
        pick(input, R.id.iv_img_back, photo("emblem", 0xB0BEC5, 0xB0BEC5));
        waitFor(() -> row(input.findViewById(R.id.list_client), 0, R.id.iv_img_back).getVisibility() == View.GONE);
        // Saving finishes the input screen, and returnResult passes its result to the client-type
        // list.
        input.findViewById(R.id.btn_save).performClick();
        returnResult(input, choose, toInput);
    }

    /** Taps the photo slot of the first client, chooses the album and picks the file there. */
    private void pick(ClientInputActivity input, int slot, File file) {
        row(input.findViewById(R.id.list_client), 0, slot).performClick();
        // Tapping a slot opens a sheet of sources, and its first row is the album.
        RecyclerView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        row(sheet, 0, R.id.tv_dialog_item).performClick();
        // The album is an ACTION_PICK start, so it is matched by action rather than by class.
        ShadowActivity.IntentForResult album = started(i -> Intent.ACTION_PICK.equals(i.getAction()));
        // The picked file comes back as a file Uri, as an album would return it.
        shadowOf(input).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }
}
