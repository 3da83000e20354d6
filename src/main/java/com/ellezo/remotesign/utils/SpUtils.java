/*
 * Reads and writes string settings in one private preferences file through a singleton.
 */
package com.ellezo.remotesign.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The module's preferences. The context is given by the module's first screen (BaseActivity).
 */
public class SpUtils {
    private static final SpUtils INSTANCE = new SpUtils();
    /**
     * Holds the application context, so no Activity is kept; it stays null until init runs, and
     * preferences() then fails.
     */
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("ellezo_remotesign", Context.MODE_PRIVATE);
    }

    public void setStringValue(String key, String value) {
        // apply() writes to disk in the background, but the new value can be read at once.
        preferences().edit().putString(key, value).apply();
    }

    public String getStringValue(String key, String defValue) {
        return preferences().getString(key, defValue);
    }
}
