/*
 * Static helpers that show a short or long Toast for a message, with one overload that also places
 * the short Toast at a given gravity with zero x and y offset.
 */
package com.privetor.customcamera.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * toast显示
 */
public class ToastUtil {

    /**
     * Throwing here stops instantiation even through reflection, so the class is only used through
     * its static methods.
     */
    private ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void show(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context mContext, String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    public static void show(Context mContext, String msg, int gravity) {
        Toast toast = Toast.makeText(mContext, msg,
                Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();

    }
}
