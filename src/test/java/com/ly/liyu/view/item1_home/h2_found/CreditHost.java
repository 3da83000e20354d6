package com.ly.liyu.view.item1_home.h2_found;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.ly.baselibrary.model.DisplayModel;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The credit screens with a signed-in user who may add and edit credit checks (as the login leaves the menus). */
public abstract class CreditHost extends PubHost {
    private static long lastPhoto;

    @Before
    public void menus() {
        DisplayModel.INSTANCE.setMenuEpdEdit(true);
        DisplayModel.INSTANCE.setMenuFoundEdit(true);
    }

    protected static void click(View v) {
        v.performClick();
        idle(100);
    }

    protected static void type(Activity a, int id, String text) {
        ((FormView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((FormView) a.findViewById(id)).getText();
    }

    /** Chooses a row of the list dialog the field opens (loaded from the server). */
    protected static void pick(View field, int index) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(field);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle(100);
    }

    /** Takes the first district the product's area picker offers (the one named). */
    protected static void place(View field, String district) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(field);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView[] wheels = new WheelView[3];
        collect(picker.getWindow().getDecorView(), wheels, new int[1]);
        waitFor(() -> wheels[2].getDisplayedValues() != null && district.equals(wheels[2].getDisplayedValues()[0]));
        picker.findViewById(R.id.text_ok).performClick();
        idle(100);
    }

    private static void collect(View v, WheelView[] out, int[] n) {
        if (v instanceof WheelView && n[0] < 3) out[n[0]++] = (WheelView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out, n);
    }

    /** Picks a picture, named as a card scanner names it, from the gallery for an image slot; waits for its upload (and reading). */
    protected static void photo(Activity a, int slot, String name) throws Exception {
        Thread.sleep(Math.max(0, lastPhoto + 1300 - System.currentTimeMillis())); // the list takes one tap per 1.2 s
        Dialog before = ShadowDialog.getLatestDialog();
        tap(a.findViewById(R.id.recyclerBase), slot);
        lastPhoto = System.currentTimeMillis();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        galleryPick(a, name);
        idle(100);
        Dialog progress = ShadowDialog.getLatestDialog(); // up from the upload to the end of the card reading
        waitFor(() -> !progress.isShowing());
    }

    /** Fills a person's name, ID number, address and card details on the complete screen from the ID-card pictures, and the phone. */
    protected static void person(Activity c, String front, String back, String phone) throws Exception {
        photo(c, 0, front);
        waitFor(() -> text(c, R.id.formName).equals(front.split("_")[0]));
        if (back != null) {
            photo(c, 1, back);
            waitFor(() -> !text(c, R.id.formEndDate).isEmpty());
        }
        type(c, R.id.formPhone, phone);
    }

    protected static void confirm(Activity host, Activity c) {
        click(c.findViewById(R.id.buttonOk));
        returnTo(host, c);
    }

    /** The stored order of a system, by its borrower's name. */
    protected static JSONObject order(String kind, String name) throws Exception {
        JSONArray t = server.db.getJSONArray("creditOrders");
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            if (o.getString("kind").equals(kind) && o.getJSONArray("customerInfos").getJSONObject(0).getString("name").equals(name)) return o;
        }
        throw new AssertionError("no order of " + name);
    }

    /** The list row of a borrower. */
    protected static int row(RecyclerView list, String name) {
        waitFor(() -> visibleText(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleText(list.getChildAt(i)).contains(name)) return list.getChildAdapterPosition(list.getChildAt(i));
        throw new AssertionError(name);
    }
}
