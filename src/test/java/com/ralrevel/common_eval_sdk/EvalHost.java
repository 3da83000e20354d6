package com.ralrevel.common_eval_sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.AppHost;
import com.ralrevel.common_eval_sdk.core.Constants;
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback;
import com.ralrevel.common_eval_sdk.packages.ContextProvider;
import com.ralrevel.common_eval_sdk.model.lib.DbBase;
import com.ralrevel.common_eval_sdk.util.Shared;
import com.ralrevel.common_eval_sdk.util.AccessTokenHelp;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK as the host app starts it (KDJSdk.init with the signed-in user's phone). The SDK's
 * front door, InitActivity, refuses without a licence file (none is shipped), so these tests go on
 * behind it: they fetch the token as InitActivity does after a passed check, then open the screens.
 */
public abstract class EvalHost extends AppHost {
    public static final String PHONE = "13800000001";

    /**
     * Android creates the manifest's providers when the app process starts; Robolectric does not, so
     * the SDK's context provider is created here as the platform would.
     */
    @Before
    public void createContextProvider() {
        Robolectric.setupContentProvider(ContextProvider.Provider.class, "com.ly.liyu.kdj.contextprovider");
        // each test has a new app, so its own database (the SDK opens it once per process)
        DbBase.instance = null;
        DbBase.db = null;
    }

    /** Whether the SDK keeps the cities and brands (loaded once, then refreshed by version). */
    public static boolean optionsKept() {
        return Shared.INSTANCE.getPreferences().contains("data_ver");
    }

    @Before
    public void locationServiceOn() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** KDJSdk.init as HomeFragment calls it, then the token InitActivity would fetch after the check. */
    public static void signIn() {
        KDJSdk.getInstance().init(new KDJParams.Builder().setSystemId("liyu").setUserName(PHONE).withHttp(false)
                .setIsRelease(false).build(), null);
        // the InitActivity that init started is left unbuilt: it is the licence check
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName().endsWith("InitActivity"));
        boolean[] done = new boolean[1];
        AccessTokenHelp.INSTANCE.getAccessToken(RuntimeEnvironment.getApplication(), new KDJCallback() {
            @Override
            public void success() {
                done[0] = true;
            }

            @Override
            public void error(int code, String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
        assertNotNull(Constants.INSTANCE.getAccessToken());
    }

    /** A finger tap on a row (or on a view of it) of a list. */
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

    /** The dialog shown last, and a click on its view with the given text. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return d;
    }

    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view with text " + text, v);
        v.performClick();
        idle(300);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** A VIN with the right check digit (position 9) for its other 16 characters. */
    public static String vin(String first8, String last8) {
        int[] w = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
        String s = first8 + "0" + last8;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += app.vin.VinValidator.INSTANCE.charValue(s.charAt(i)) * w[i];
        return first8 + (sum % 11 == 10 ? "X" : String.valueOf(sum % 11)) + last8;
    }
}
