/*
 * Wraps one SharedPreferences file for typed reads and writes. The constructors pick the file: the
 * default name is "user" and the default mode is private. Each getter supplies a fixed default
 * when the key is absent. Each put opens an editor, writes one entry and commits it before
 * returning.
 */
package com.ly.baselibrary.actor;

import android.content.Context;
import android.content.SharedPreferences;

public class Sharer {
    public SharedPreferences sp;

    public Sharer(Context context) {
        this(context, "user", Context.MODE_PRIVATE);
    }

    public Sharer(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public Sharer(Context context, String name, int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    /**
     * Returns an empty string rather than null when the key is missing.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, value);
        // commit writes synchronously on the calling thread, so each put call is one blocking
        // write.
        edit.commit();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public long getLong(String key) {
        return sp.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public float getFloat(String key) {
        return sp.getFloat(key, 0.0f);
    }

    public void putFloat(String key, float value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putFloat(key, value);
        edit.commit();
    }

    /**
     * Doubles are kept as strings because SharedPreferences has no double type. A missing key
     * parses "0" to 0.0, while a key holding non-numeric text makes parseDouble throw
     * NumberFormatException.
     */
    public double getDouble(String key) {
        return Double.parseDouble(sp.getString(key, "0"));
    }

    public void putDouble(String key, double value) {
        SharedPreferences.Editor edit = sp.edit();
        // Concatenation uses Double.toString, so 1.5 is stored as "1.5", which getDouble parses
        // back exactly.
        edit.putString(key, "" + value);
        edit.commit();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Removes every key in this preferences file, not just those written through this class.
     */
    public void clear(){
        SharedPreferences.Editor edit = sp.edit();
        edit.clear();
        edit.commit();
    }
}
