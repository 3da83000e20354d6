/*
 * Stretches or shortens scroll animations by ignoring the duration that callers pass to
 * startScroll and always using the stored duration. That duration stays 0 until setDuration is
 * called.
 */
package com.ly.baselibrary.ui.viewpager;

import android.content.Context;
import android.widget.Scroller;

public class SpeedScroller extends Scroller {

    private int mDuration;

    public SpeedScroller(Context context){
        super(context);
        mDuration = 0;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration){
        // The caller's duration is dropped, so every scroll lasts mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy){
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setDuration(int duration){
        mDuration = duration;
    }
}
