package com.ly.liyu.view.item1_home;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.baselibrary.model.DisplayModel;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.view.pub.PubHost;
import com.ly.liyu.view.pub.form.FormFragment;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home modules as HomeFragment opens them, for the signed-in user u1 with the rights the login gives u1. */
@Config(qualifiers = "w400dp-h1600dp") // a tall screen: every row of the lists is laid out
public abstract class HomeHost extends PubHost {

    @Before
    public void rights() {
        DisplayModel d = DisplayModel.INSTANCE;
        d.setMenuBigdataAdd(true);
        d.setMenuCustomerEdit(true);
        d.setMenuVisitEdit(true);
        d.setMenuLoanAdd(true);
        d.setMenuLoanAudit(true);
    }

    /** The rows of a list once it has an adapter (it gets one with its first answer). */
    public static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The adapter position of the first row showing the text. */
    public static int row(RecyclerView rv, String text) {
        for (int i = 0; i < rv.getChildCount(); i++)
            if (visibleText(rv.getChildAt(i)).contains(text)) return rv.getChildAdapterPosition(rv.getChildAt(i));
        throw new AssertionError("no row with " + text + " in\n" + visibleText(rv));
    }

    /** Waits for a list dialog and picks its row. */
    public static void pick(int index) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle(100);
    }

    /** Confirms the dialog on screen. */
    public static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    public static void type(Activity a, int id, String text) {
        ((FormView) a.findViewById(id)).getTextView().setText(text);
    }

    /** The form of a screen holding one FormFragment. */
    public static FormFragment form(FragmentActivity a) {
        waitFor(() -> !a.getSupportFragmentManager().getFragments().isEmpty());
        return (FormFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    /** Types into the form field with the given title, once the form shows it. */
    public static void type(FormFragment form, String title, String text) {
        waitFor(() -> form.getView() != null && visibleText(form.requireView()).contains(title));
        ((FormView) field(form, title)).getTextView().setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
