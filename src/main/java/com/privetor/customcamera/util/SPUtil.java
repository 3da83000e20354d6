/*
 * Keeps key-value settings in one private preferences file, looked up by name on each call.
 */
package com.privetor.customcamera.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera's settings (flash mode, lens, legends seen).
 */
public class SPUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kdj_camera", Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a load right after
        // it sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean loadBoolean(Context context, String key, boolean defValue) {
        // Returns defValue when the key was never saved.
        return prefs(context).getBoolean(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A number kept as its text, read back with loadString.
     */
    public static void saveString(Context context, String key, int value) {
        // For example, 1 is stored as "1", and CameraUtil.flashMode parses it back with
        // Integer.parseInt.
        saveString(context, key, String.valueOf(value));
    }

    public static String loadString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }
}
