package com.ly.baselibrary.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short system toasts on the application context; show() may be called from any thread.
 */
public class ToastUtil {
    private static Context context;
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }

    public static void show(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
