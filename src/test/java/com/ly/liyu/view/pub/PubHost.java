package com.ly.liyu.view.pub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.fennetra.json.JsonArray;
import com.ly.baselibrary.model.UserModel;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.enter.SignInTest;
import com.ly.liyu.view.pub.form.FormFragment;
import java.io.File;
import java.io.FileOutputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The shared screens are opened by the home modules: a signed-in user, a form host, taps on list rows, results handed back. */
public abstract class PubHost extends AppHost {

    /** The user u1 is signed in (as the login chain leaves it). */
    @Before
    public void signIn() throws Exception {
        JSONObject user = server.db.getJSONArray("users").getJSONObject(0);
        UserModel.INSTANCE.setToken(server.issueToken(user));
        UserModel.INSTANCE.setId(user.getString("id"));
        UserModel.INSTANCE.setPhone(user.getString("phone"));
    }

    private static MainActivity home; // the signed-in main screen of the running test

    /** Signs u1 in from the launcher (once a test) and opens the module from its Home button, as the app reaches it. */
    public static <T extends Activity> T fromHome(Class<T> cls) {
        String[][] buttons = {{"BigDataActivity", "buttonBigData"}, {"EpdActivity", "buttonFoundEpd"}, {"FoundActivity", "buttonFound"},
                {"IncomeActivity", "buttonIncome"}, {"CustomerActivity", "buttonCustomer"}, {"VisitActivity", "buttonVisit"},
                {"LoanActivity", "buttonLoan"}, {"DiscernActivity", "buttonDiscern"}, {"VideoSignActivity", "buttonVideoSign"}, {"IcbcSignActivity", "buttonICBCSign"},
                {"CreditAddActivity", "buttonCreditManager"}, {"FinanceActivity", "buttonFinanceManager"}, {"WithdrawMainActivity", "buttonWithdraw"}};
        try {
            if (home == null || home.getApplication() != RuntimeEnvironment.getApplication()) home = SignInTest.signIn("13800000001", "123456");
            else Thread.sleep(1300); // a second tap on a button within 1.2 s is dropped
            for (String[] b : buttons)
                if (b[0].equals(cls.getSimpleName())) {
                    View button = home.findViewById(R.id.class.getField(b[1]).getInt(null));
                    assertTrue(b[1] + " not shown", button.isShown());
                    button.performClick();
                }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle(100);
        return cls.cast(next());
    }

    /** In the open photo dialog, chooses the gallery and hands the screen a picture of the given name; gives the gallery's intent. */
    public static Intent galleryPick(Activity a, String name) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(com.ly.baselibrary.R.id.viewAlbum).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return gallery;
    }

    /** A screen holding a FormFragment, filled the way the home modules do: add the fragment, then init it with the field list. */
    public static FormFragment hostForm(String fieldList) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(View.generateViewId());
        host.setContentView(frame);
        FormFragment form = new FormFragment();
        host.getSupportFragmentManager().beginTransaction().add(frame.getId(), form).commitNow();
        idle(300);
        form.init(new JsonArray(fieldList));
        idle(100);
        return form;
    }

    /** The form row with the given title. */
    public static View field(FormFragment form, String title) {
        View found = find(form.requireView(), title);
        assertNotNull(title, found);
        return found;
    }

    private static View find(View v, String title) {
        if (v instanceof FormView && title.equals(((FormView) v).getTitle())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // a file field: its title TextView, then its RecyclerView
            if (g.getChildCount() == 2 && g.getChildAt(1) instanceof RecyclerView
                    && ((android.widget.TextView) g.getChildAt(0)).getText().toString().startsWith(title)) return g;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), title);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger tap on the row at the given adapter position. */
    public static void tap(RecyclerView rv, int position) {
        tap(rv, position, 0);
    }

    /** A finger tap on a view of the row (the whole row for id 0). */
    public static void tap(RecyclerView rv, int position, int id) {
        rv.scrollToPosition(position);
        idle(400);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not shown", holder);
        View target = id == 0 ? holder.itemView : holder.itemView.findViewById(id);
        int[] in = new int[2], of = new int[2];
        target.getLocationInWindow(in);
        rv.getLocationInWindow(of);
        float x = in[0] - of[0] + target.getWidth() / 2f, y = in[1] - of[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** The system hands the result of a finished screen back to the screen that started it. */
    public static void returnTo(Activity host, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(host).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(100);
    }
}
