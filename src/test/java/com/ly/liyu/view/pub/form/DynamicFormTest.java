/*
 * Tests FormFragment built from JSON field lists inside the bare screen from hostForm. check
 * stands in for a host's save button, type fills a row found by its title, and wheels collects a
 * picker dialog's wheels. The tests cover required fields checked in order, the phone length rule,
 * a select hiding its dependent field, and an image field uploading a picked picture to the
 * server's file table. They also cover a cascading address picker whose saved value is the list of
 * chosen codes.
 */
package com.ly.liyu.view.pub.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.fennetra.json.Json;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.Unit;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A form built from a field list: inputs, a select that hides its dependent, the required-field check, an image upload. */
public class DynamicFormTest extends PubHost {
    /**
     * Two groups: a required name, a phone with minLength 11, a select whose values are "1" and
     * "2", and a spouse field whose dependForm names marry with value "2". The image group has one
     * required picture field with maxLength 1.
     */
    static final String FORM = "[{\"title\":\"客户信息\",\"fieldData\":["
            + "{\"formType\":\"Input\",\"title\":\"客户姓名\",\"formName\":\"name\",\"notNull\":1},"
            + "{\"formType\":\"InputPhone\",\"title\":\"手机号\",\"formName\":\"phone\",\"notNull\":1,\"validateType\":{\"minLength\":11}},"
            + "{\"formType\":\"Select\",\"title\":\"婚姻状况\",\"formName\":\"marry\",\"notNull\":0,"
            + "\"dictList\":[{\"value\":\"1\",\"label\":\"已婚\"},{\"value\":\"2\",\"label\":\"未婚\"}]},"
            + "{\"formType\":\"Input\",\"title\":\"配偶姓名\",\"formName\":\"spouse\",\"notNull\":0,\"dependForm\":[{\"field\":\"marry\",\"value\":\"2\"}]}]},"
            + "{\"title\":\"影像资料\",\"fieldData\":["
            + "{\"formType\":\"image\",\"title\":\"身份证照片\",\"formName\":\"idCardImg\",\"notNull\":1,\"validateType\":{\"maxLength\":1}}]}]";

    /** The host's save button: the form's check, and whether it let the save through. */
    static boolean check(FormFragment form) {
        // The callback sets passed only when the form lets the save through; idle(200) lets a
        // failing check's toast show before lastToast is read.
        AtomicBoolean passed = new AtomicBoolean();
        form.test(false, 0f, 0f, 0f, 0f, () -> { passed.set(true); return Unit.INSTANCE; });
        idle(200);
        return passed.get();
    }

    /**
     * Writes into the row's text view, as typing would.
     */
    static void type(FormFragment form, String title, String text) {
        ((FormView) field(form, title)).getTextView().setText(text);
    }

    @Test
    public void requiredFieldsAreCheckedInOrderAndTheSelectHidesItsDependent() {
        FormFragment form = hostForm(FORM);
        assertTrue(visibleText(form.requireView()).contains("客户信息\n客户姓名"));
        // With nothing filled, the first required field in list order, the name, is the one
        // reported.
        assertFalse(check(form));
        assertEquals("请完善客户姓名", lastToast());

        type(form, "客户姓名", "陈一");
        // Seven digits fail the minLength of 11, so the phone message is shown even though the
        // field is filled.
        type(form, "手机号", "1380013");
        assertFalse(check(form));
        assertEquals("请填入11位手机号", lastToast());

        type(form, "手机号", "13800138000");
        field(form, "婚姻状况").performClick();
        idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Index 1 of the first wheel is the second dict entry, label 未婚 with value "2".
        wheels(picker.getWindow().getDecorView())[0].setCurrentItem(1);
        picker.findViewById(R.id.text_ok).performClick();
        assertEquals("未婚", ((FormView) field(form, "婚姻状况")).getText());
        // Choosing value "2" hides the spouse field, which depends on marry equal to "2".
        assertEquals(View.GONE, field(form, "配偶姓名").getVisibility());

        // Name, phone and the optional select now pass, so the next failure is the required image
        // field in the second group.
        assertFalse(check(form));
        assertEquals("请完善身份证照片", lastToast());
        // save still returns the typed values although the check failed, with the select stored by
        // its value "2".
        Json saved = form.save();
        assertEquals("陈一", saved.optString("name"));
        assertEquals("13800138000", saved.optString("phone"));
        assertEquals("2", saved.optString("marry"));
    }

    @Test
    public void anImageFieldUploadsThePickedPictureAndKeepsItsLimit() throws Exception {
        FormFragment form = hostForm(FORM);
        type(form, "客户姓名", "陈一");
        type(form, "手机号", "13800138000");
        Activity host = form.requireActivity();
        // Grants storage and camera permissions to the app before the tap on the add slot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // The file field's group holds its title text and then this RecyclerView, the layout
        // PubHost.find relies on.
        RecyclerView images = (RecyclerView) ((ViewGroup) field(form, "身份证照片")).getChildAt(1);
        assertEquals(1, images.getAdapter().getItemCount()); // the add slot

        // Tapping the add slot opens the photo dialog that galleryPick answers with a picture.
        tap(images, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, galleryPick(host, "id_front").getAction());
        // The upload is asynchronous; the saved array gets its entry once the upload finishes.
        waitFor(() -> form.save().optArray("idCardImg").length() == 1);

        // The uploaded record keeps the field's title as its label and the subId 13800000001, not
        // the phone typed into the form.
        JSONObject stored = server.db.getJSONArray("files").getJSONObject(0);
        assertEquals("身份证照片", stored.getString("label"));
        assertEquals("13800000001", stored.getString("subId"));
        // one picture allowed: the add slot gives way to it
        assertEquals(1, images.getAdapter().getItemCount());
        // With the picture in place every required field is filled, so the check now passes.
        assertTrue(check(form));
        assertEquals(stored.getString("url"), form.save().optArray("idCardImg").optJson(0).optString("url"));

        // deleting it brings the add slot back, and the field is required again
        tap(images, 0, R.id.buttonDelete);
        // Deleting the picture leaves one item again, because the add slot comes back in its
        // place.
        assertEquals(1, images.getAdapter().getItemCount());
        assertFalse(check(form));
        assertEquals("请完善身份证照片", lastToast());
    }

    @Test
    public void anAddressFieldLoadsCitiesAndDistrictsOfTheChosenProvince() {
        FormFragment form = hostForm("[{\"title\":\"住址\",\"fieldData\":[{\"formType\":\"Cascader\",\"title\":\"现住址\",\"formName\":\"area\","
                + "\"notNull\":1,\"dictList\":[{\"value\":\"11\",\"label\":\"北京市\"},{\"value\":\"32\",\"label\":\"江苏省\"}]}]}]");
        field(form, "现住址").performClick();
        idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView[] wheels = wheels(picker.getWindow().getDecorView());
        // Cities and districts load only after a province is set, so the test waits for the third
        // wheel to show its first district before confirming.
        waitFor(() -> wheels[2].getDisplayedValues() != null && "东城区".equals(wheels[2].getDisplayedValues()[0]));
        picker.findViewById(R.id.text_ok).performClick();
        assertEquals("北京市 北京市 东城区", ((FormView) field(form, "现住址")).getText());
        // The saved value holds the code chosen at each of the three levels, in order from
        // province to district.
        assertEquals("[11,1101,110101]", form.save().optArray("area").toString());
    }

    /**
     * Collects every WheelView in depth-first order, so index 0 is the first wheel in the dialog's
     * layout.
     */
    static WheelView[] wheels(View root) {
        java.util.List<WheelView> out = new java.util.ArrayList<>();
        collectWheels(root, out);
        return out.toArray(new WheelView[0]);
    }

    private static void collectWheels(View v, java.util.List<WheelView> out) {
        if (v instanceof WheelView) out.add((WheelView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectWheels(((ViewGroup) v).getChildAt(i), out);
    }
}
