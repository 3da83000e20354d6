package com.ly.liyu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubserver.BackendServer;

/**
 * Robolectric as the app's host: the backend replacement runs for each test class (the app reaches it
 * through the system property stub.server, read when App starts), and the helpers follow the
 * activities the app starts, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("stub.server", server.url());
        if (server.pushUrl != null) System.setProperty("stub.push", server.pushUrl);
    }

    /** The permissions a user grants on the device (the screens ask for location on every resume). */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Lets the main looper run for the given time (delays, animations). */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (answers of the server arrive on other threads). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle(50);
        }
        throw new AssertionError("timed out; last toast: " + lastToast());
    }

    /** Builds and shows the activity that the app started last, or null if it started none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app starts an activity of the given class, and shows it. */
    public static <T extends Activity> T waitForActivity(Class<T> cls) {
        Activity[] found = new Activity[1];
        waitFor(() -> {
            Activity a = next();
            if (a != null && cls.isInstance(a)) found[0] = a;
            return found[0] != null;
        });
        return cls.cast(found[0]);
    }

    /** Removes the windows a finished screen left (its toast), as a device does when it destroys the screen. */
    public static void closeWindows(Activity finished) {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            for (String name : (String[]) global.getClass().getMethod("getViewRootNames").invoke(global)) {
                View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, name);
                if (root != null && root.getContext() == finished && root != finished.getWindow().getDecorView())
                    finished.getWindowManager().removeViewImmediate(root);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the toast on screen: a screen's own toast (AppToast, a view in its own window), else a system toast. */
    public static String lastToast() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            String[] names = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
            for (int i = names.length - 1; i >= 0; i--) {
                View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, names[i]);
                TextView text = root == null ? null : root.findViewById(R.id.textToast);
                if (text != null && root.getVisibility() == View.VISIBLE) return text.getText().toString();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible text of a view tree, one string per line. */
    public static String visibleText(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
