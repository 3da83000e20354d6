package com.ellezo.remotesign;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.ellezo.opencvface.opencv.EllezoFdActivity;
import com.ellezo.remotesign.bean.parameter.SignParameter;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.ellezo.remotesign.sign.launch.view.LaunchSignActivity;
import com.ly.liyu.AppHost;
import java.io.File;
import java.io.FileOutputStream;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The remote-sign module as the host app starts it (VideoSignBean.toStart: SplashActivity with a
 * SignParameter), on a device that grants the permissions and knows where it is.
 */
public abstract class RemoteSignHost extends AppHost {

    @Before
    public void device() {
        Context app = RuntimeEnvironment.getApplication();
        // the content provider of the manifest that the system creates when the app starts
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.ly.liyu.com.squareup.picasso");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locate(30.27, 120.16);
        // a fresh process: the module's sign-server client is built anew (Robolectric keeps statics between tests)
        ReflectionHelpers.setField(RetrofitHelper.getInstance(), "retrofit", null);
    }

    /** The device's latest network fix. */
    protected static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** What the host hands over for the order LY20240001 of the seed. */
    protected static SignParameter.Builder order() {
        return new SignParameter.Builder().setUserName("王小明").setIdCard("330106199001011234").setOrderNo("LY20240001")
                .setBankCode("ICBC3301").setAssurerNo("A3301").setRegFrom("示例汽车金融").setBaseEsb(server.url())
                .setUserType(0).setBusinessType(1);
    }

    protected static Intent splash(SignParameter parameter) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("parameter_signlaunch", parameter);
    }

    /** The sign's form, as the checks open it, once it knows the bank and where the device is. */
    protected static LaunchSignActivity open(Intent splash) {
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        LaunchSignActivity form = screen(LaunchSignActivity.class);
        View root = form.getWindow().getDecorView();
        TextView question = form.findViewById(R.id.tv_signlaunch_select_question);
        waitFor(() -> visibleText(root).contains("银行杭州分行：") && !visibleText(root).contains("正在定位") && !"请选择".contentEquals(question.getText()));
        return form;
    }

    /** The face photo the sign starts with, taken by the device's camera app. */
    protected static void facePhoto(LaunchSignActivity form) {
        EllezoFdActivity face = screen(EllezoFdActivity.class);
        shadowOf(face).receiveResult(forResult(face), Activity.RESULT_OK, cameraShot());
        result(form, face);
    }

    /** The sign the server keeps under the number. */
    protected static JSONObject signOf(String signOn) throws Exception {
        for (int i = 0; i < server.db.getJSONArray("rsSigns").length(); i++)
            if (server.db.getJSONArray("rsSigns").getJSONObject(i).getString("signOn").equals(signOn))
                return server.db.getJSONArray("rsSigns").getJSONObject(i);
        return null;
    }

    /** The bank agent's console sends a command into the room of the sign (100 to auto sign, 102 success, 107 end). */
    protected static void agentCommand(String signOn, int command) throws Exception {
        String answer = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/agent/command")
                .post(RequestBody.create(MediaType.parse("application/json"), new JSONObject().put("signOn", signOn)
                        .put("command", command).toString())).build()).execute().body().string();
        if (!"0".equals(new JSONObject(answer).getString("code"))) throw new AssertionError(answer);
    }

    /** The first visible view showing the text (or hint). */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            TextView tv = (TextView) root;
            if (text.contentEquals(tv.getText()) || tv instanceof EditText && tv.getHint() != null && text.contentEquals(tv.getHint())) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view showing the text, or the nearest clickable view around it. */
    protected static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view shows " + text + " in\n" + visibleText(root));
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle(50);
    }

    /** Clicks an entry of the bottom list that is showing. */
    protected static void pick(String text) {
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && find(layout(popup.getContentView()), text) != null;
        });
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    private static View layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    /** A photo in the gallery: a JPEG file and the content Uri the gallery hands back for it. */
    protected static Uri galleryPhoto(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File file = new File(app.getExternalFilesDir(null), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri uri = Uri.parse("content://com.android.gallery3d.provider/picasa/item/" + name);
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            private boolean first;

            @Override
            public boolean moveToFirst() {
                return first = true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return first ? file.getAbsolutePath() : null;
            }

            @Override
            public void close() {
            }
        });
        return uri;
    }

    /**
     * Waits until the app starts a screen of the class and shows it; what it hands to other apps
     * on the way (camera, gallery: no component) is left to forResult.
     */
    protected static <T extends Activity> T screen(Class<T> cls) {
        Activity[] found = new Activity[1];
        waitFor(() -> {
            while (found[0] == null) {
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) return false;
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
                    found[0] = Robolectric.buildActivity(cls, intent).setup().get();
            }
            return true;
        });
        return cls.cast(found[0]);
    }

    /** The request the activity last made for a result (to another app or screen). */
    protected static Intent forResult(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Hands the result the started screen finished with back to the screen that started it for one. */
    protected static void result(Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle(50);
    }

    /** A photo the device's camera app hands back (its thumbnail). */
    protected static Intent cameraShot() {
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC9966);
        return new Intent().putExtra("data", bitmap);
    }

    /** The text of the dialog showing last, "" when none shows. */
    protected static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? visibleText(dialog.getWindow().getDecorView()) : "";
    }

    /** Clicks the view showing the text in the dialog showing last. */
    protected static void clickInDialog(String text) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the view of the id in the dialog showing last. */
    protected static void clickInDialogId(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(50);
    }
}
