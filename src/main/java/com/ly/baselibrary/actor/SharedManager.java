/*
 * Static wrapper that forwards every read and write to one shared Sharer instance.
 */
package com.ly.baselibrary.actor;

import android.content.Context;

/**
 * Static access to the app's one Sharer (the private "user" file). init must run first.
 */
public class SharedManager {
    /**
     * This stays null until init runs, so any getter or setter called earlier throws
     * NullPointerException.
     */
    private static Sharer sharer;

    public static void init(Context context) {
        // Calling init again replaces the instance for all later calls.
        sharer = new Sharer(context);
    }

    public static String getString(String key) {
        return sharer.getString(key);
    }

    public static String getString(String key, String defValue) {
        return sharer.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sharer.putString(key, value);
    }

    public static int getInt(String key, int defValue) {
        return sharer.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        sharer.putInt(key, value);
    }

    public static long getLong(String key) {
        return sharer.getLong(key);
    }

    public static void putLong(String key, long value) {
        sharer.putLong(key, value);
    }

    public static boolean getBoolean(String key) {
        return sharer.getBoolean(key);
    }

    public static void putBoolean(String key, boolean value) {
        sharer.putBoolean(key, value);
    }
}
