/*
 * Runs the app once from its launcher activity and records the screen it ends on. main passes the
 * output path through a system property, runs Session with JUnit and exits with 0 or 1. Session
 * builds the launch activity, follows each activity started after it, draws the final screen's
 * decor view to a PNG, and prints the screen's class, the file path and its visible text.
 */
package com.ly.liyu.dev;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.ly.liyu.AppHost;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the backend replacement, then the app under Robolectric from the manifest's launcher
 * activity, followed to the screen it settles on; writes a screenshot of it and prints its text.
 * Usage: AppLauncher [screenshot.png]   (see README)
 */
public class AppLauncher {
    public static void main(String[] args) {
        // Session reads this property back in the same JVM; target/screen.png is used when no
        // argument is given.
        System.setProperty("launcher.out", args.length > 0 ? args[0] : "target/screen.png");
        Result r = new JUnitCore().run(Session.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics draws real pixels into the screenshot, and the fixed qualifiers give the
     * window a known size.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Session extends AppHost {
        @Test
        public void run() throws Exception {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Each pass idles two seconds so delayed starts can happen; the loop ends at the first
            // pass where next() finds no started activity.
            for (Activity next = screen; next != null; next = next()) {
                screen = next;
                idle(2000);
            }
            View root = screen.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            File out = new File(System.getProperty("launcher.out"));
            // A bare file name has no parent, so mkdirs is skipped.
            if (out.getParentFile() != null) out.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(out)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
            System.out.println("screen: " + screen.getClass().getName() + "\nscreenshot: " + out.getAbsolutePath() + "\n" + visibleText(root));
        }
    }
}
