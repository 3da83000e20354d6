/*
 * A static key-value store on one private SharedPreferences file; the runtime type of the value
 * passed in picks the typed getter or putter. get and put open the file on demand through init.
 * remove, clear and contain use the already-opened field. put writes synchronously with commit,
 * while remove and clear write asynchronously with apply.
 */
package com.qualevel.facesignlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 * <p>
 * 功能：存储常用数据类型的 key-value 对
 * 并可根据 value 值获取到相应数据类型值
 */

public class SPUtils {

    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;
    private SPUtils() {}

    public static void init(Context ctx) {
        if (null == sp) {
            sp = ctx.getSharedPreferences("sdk_preFile", Context.MODE_PRIVATE);
        }
    }

    /**
     * The type of defValue picks the getter, so get(ctx, "n", 0) reads an int. If the key was
     * stored under a different type, the SharedPreferences getter throws ClassCastException.
     */
    public static Object get(Context ctx, String key, Object defValue) {
        init(ctx);
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        }
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        }
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        }
        if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // A null default or an unlisted type is read as a String with a null default.
        return sp.getString(key, null);
    }

    /**
     * The value is written under its own type, so get must later be called with a default of the
     * same type to read it back.
     */
    public static void put(Context ctx, String key, Object value) {
        init(ctx);
        editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value != null) {
            // Any other non-null object is stored as its toString text; a null value stores
            // nothing, and the empty edit is still committed.
            editor.putString(key, value.toString());
        }
        // commit blocks until the write finishes, so a value put here is on disk before put
        // returns.
        editor.commit();
    }

    /**
     * Requires that init, get or put has already run before remove or clear.
     */
    public static void remove(String key) {
        editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    public static void clear() {
        editor = sp.edit();
        editor.clear();
        editor.apply();
    }

    public static Boolean contain(String key) {
        return sp.contains(key);
    }
}
