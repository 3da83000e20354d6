/*
 * LinearLayout, clickable from construction, that shows at 70% opacity while pressed or disabled
 * and fully opaque otherwise.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AlphaLinearLayout extends LinearLayout {
    public AlphaLinearLayout(Context context) {
        super(context);
        // Clickable is needed so touches set the pressed state that drives the dimming.
        this.setClickable(true);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
    }

    public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setClickable(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        setAlpha(pressed?0.7f:1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Shares the alpha property with the pressed handler, so whichever runs last sets the
        // visible opacity.
        setAlpha(enabled?1f:0.7f);
        super.setEnabled(enabled);
    }
}
