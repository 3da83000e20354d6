/*
 * ContextProvider's provider registers INSTANCE with the application. Only resume, pause and
 * destroy matter, and the other callbacks are left empty.
 */
package com.ralrevel.common_eval_sdk.packages;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks the resumed activity, so SDK events (token refresh, forced exit) can show their dialogs
 * on it; null when none is in front.
 */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {
    static final ActivityLifecycle INSTANCE = new ActivityLifecycle();

    public static Activity topActivity;

    public static Activity getTopActivity() {
        return topActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared only if the pausing activity is still the one recorded, so a late pause from an
        // older activity never wipes a newer one that has already resumed.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The same check on destroy drops the reference to an ending activity that was still
        // recorded.
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
