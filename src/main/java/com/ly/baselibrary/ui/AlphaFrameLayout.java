/*
 * FrameLayout that drops to 70% opacity while pressed or disabled and returns to full opacity
 * otherwise.
 */
package com.ly.baselibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AlphaFrameLayout extends FrameLayout {
    public AlphaFrameLayout(Context context) {
        super(context);
        // Each constructor sets clickable so the layout receives touches and enters the pressed
        // state that drives the alpha change.
        this.setClickable(true);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public AlphaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setClickable(true);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Runs on each pressed-state change; setEnabled writes the same alpha, so the later of the
        // two calls decides the opacity.
        setAlpha(pressed ? 0.7f : 1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAlpha(enabled ? 1f : 0.7f);
        super.setEnabled(enabled);
    }
}
