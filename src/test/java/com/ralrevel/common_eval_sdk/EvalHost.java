package com.ralrevel.common_eval_sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.AppHost;
import com.privetor.customcamera.activity.CameraActivity;
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadService;
import com.zhihu.matisse.ui.MatisseActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.robolectric.shadows.ShadowNetworkInfo;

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

    /** The phone's storage has room for the photos (the camera warns when it has not). */
    @Before
    public void storageFree() {
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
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

    /** A photo in the phone's album, for the camera's album button (the camera itself is a device). */
    public static File picture(String name, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** In the camera the host opened: one picture from the album for each slot from the current one, then back to the host. */
    public static void shoot(Activity host, File... pictures) {
        CameraActivity cam = waitForActivity(CameraActivity.class);
        for (int i = 0; i < pictures.length; i++) {
            cam.findViewById(R.id.choose_photo).performClick();
            MatisseActivity album = waitForActivity(MatisseActivity.class);
            Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the system's picker
            shadowOf(album).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictures[i])));
            returnTo(cam, album);
            waitFor(() -> cam.findViewById(R.id.re_camera).getVisibility() == View.VISIBLE); // saved, shown to retake
            if (i < pictures.length - 1) cam.findViewById(R.id.take_next).performClick(); // 下一张
        }
        cam.findViewById(R.id.take_next).performClick(); // 确定
        returnTo(host, cam);
    }

    /** The device on Wi-Fi, and the upload service bound as Android binds it (Robolectric leaves binding to the test). */
    public static void uploadServiceReady() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        UploadService service = Robolectric.setupService(UploadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, UploadService.class), service.onBind(new Intent(app, UploadService.class)));
    }
}
