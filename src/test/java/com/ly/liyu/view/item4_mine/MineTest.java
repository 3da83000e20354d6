/*
 * Tests the Mine tab of the main screen after signing in the first account. Feedback typed with a
 * different contact phone must reach the server's feedback table with that phone, and the screen
 * must close. Confirming logout must start the login screen and clear the stored user id.
 */
package com.ly.liyu.view.item4_mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import com.ly.baselibrary.model.UserModel;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.enter.LoginActivity;
import com.ly.liyu.view.enter.SignInTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Mine tab: feedback and logout. */
public class MineTest extends AppHost {

    @Test
    public void feedbackIsStoredWithTheTypedPhone() throws Exception {
        MainActivity main = SignInTest.signIn("13800000001", "123456");
        main.findViewById(R.id.formSuggestion).performClick();
        idle(100);
        // next() returns the activity the click started, cast here to the feedback screen.
        SuggestionActivity suggestion = (SuggestionActivity) next();
        ((EditText) suggestion.findViewById(R.id.editText)).setText("列表加载慢");
        ((EditText) suggestion.findViewById(R.id.editPhone)).setText("13900000009");
        suggestion.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Waits for both the stored record and the screen finishing, so the asserts below read a
        // completed submission.
        waitFor(() -> server.db.optJSONArray("feedback") != null && suggestion.isFinishing());
        assertEquals("列表加载慢", server.table("feedback").getJSONObject(0).getString("content"));
        assertEquals("13900000009", server.table("feedback").getJSONObject(0).getString("tel"));
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        MainActivity main = SignInTest.signIn("13800000001", "123456");
        main.findViewById(R.id.buttonLogout).performClick();
        // The positive button of the latest alert dialog confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(next() instanceof LoginActivity);
        assertEquals("", UserModel.INSTANCE.getId());
    }
}
