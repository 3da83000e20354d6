/*
 * Small helpers for blank strings, random ids and window brightness.
 */
package com.privetor.customcamera.util;

import android.app.Activity;
import android.view.WindowManager;

import java.util.UUID;

public class Util {
    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty: "  " gives true.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String getUUId() {
        // A random UUID with its dashes removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The screen's brightness for this window, 0-255.
     */
    public static void changeAppBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The window takes a fraction: 255 gives 1.0 and 128 gives about 0.5.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
