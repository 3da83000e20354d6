/*
 * ImageView that is clickable from construction and fades to 60% opacity while pressed or
 * disabled, back to full otherwise.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AlphaImageView extends ImageView {
    public AlphaImageView(Context context) {
        super(context);
        init(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context){
        // The context argument is not used; clickability lets the view enter the pressed state.
        setClickable(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Called by the framework whenever the pressed state changes, so the dimming follows the
        // finger.
        setAlpha(pressed?0.6f:1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setAlpha(enabled?1f:0.6f);
        super.setEnabled(enabled);
    }
}
