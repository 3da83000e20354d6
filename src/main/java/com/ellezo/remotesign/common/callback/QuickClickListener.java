package com.ellezo.remotesign.common.callback;

import android.view.View;

/**
 * Fires on the fifth of a series of clicks each less than half a second after the one before.
 */
public abstract class QuickClickListener implements View.OnClickListener {
    private static final int COUNT = 5;
    private static final long MAX_INTERVAL = 500;
    private long lastClickTime = 0;
    private int clicks = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        clicks = now - lastClickTime < MAX_INTERVAL ? clicks + 1 : 1;
        lastClickTime = now;
        if (clicks >= COUNT) {
            clicks = 0;
            onQuickClick(v);
        }
    }

    public abstract void onQuickClick(View v);
}
