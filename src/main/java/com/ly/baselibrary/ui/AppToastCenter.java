/*
 * Shows a centred text by adding an inflated TextView straight to the activity's WindowManager
 * instead of using a Toast. show() attaches the view once, tracked by isAdded, and schedules a
 * DelayTask that detaches it; each new show() stops the previous task first. A lifecycle callback
 * on the Application watches for this activity's destruction. It then stops the task and removes
 * the view, so the window is not left attached.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ly.baselibrary.R;
import com.ly.baselibrary.actor.async.DelayTask;

/**
 * A short message in the middle of the window, e.g. the letter chosen on an index bar. Each show
 * replaces the text and restarts the 800 ms timer.
 */
public class AppToastCenter {
    private Activity activity;
    private TextView textView;
    private WindowManager.LayoutParams params;
    /**
     * True while textView is attached. It is checked before every add and remove, so the view is
     * never added twice or removed when absent.
     */
    private boolean isAdded;
    private DelayTask task;

    @SuppressLint("InflateParams")
    public AppToastCenter(Activity activity) {
        this.activity = activity;
        textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.app_toast_center, null);
        params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Neither focusable nor touchable, so keys and touches keep going to the activity
        // underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // The callback sees every activity of the app, so all others are ignored.
                if (a != AppToastCenter.this.activity) {
                    return;
                }
                // Unregistered once its activity is gone, so the Application no longer holds this
                // object.
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
                if (task != null) {
                    task.stop();
                }
                if (isAdded) {
                    // Removed at once, before the activity's window goes away.
                    a.getWindowManager().removeViewImmediate(textView);
                    isAdded = false;
                }
            }
        });
    }

    public void show(Object text) {
        textView.setText(String.valueOf(text));
        if (!isAdded) {
            activity.getWindowManager().addView(textView, params);
            isAdded = true;
        }
        // For example, show("A") at 0 ms then show("B") at 500 ms stops the first task, and the
        // text hides at about 1300 ms.
        if (task != null) {
            task.stop();
        }
        task = new DelayTask(800) {
            @Override
            public void run() {
                // The view may already be gone if the activity was destroyed first.
                if (isAdded) {
                    activity.getWindowManager().removeView(textView);
                    isAdded = false;
                }
            }
        };
        task.start();
    }
}
