/*
 * Makes a TextView clickable and fades it to 60% alpha while it is pressed or disabled, back to
 * full alpha when it is released or enabled. Both paths write the same view alpha, so the latest
 * change wins.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class AlphaTextView extends TextView {
    public AlphaTextView(Context context) {
        super(context);
        init();
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Clickable, so a press reaches dispatchSetPressed.
        setClickable(true);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Pressed and disabled are both drawn at 60% alpha.
        setAlpha(pressed ? 0.6f : 1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // For example, setEnabled(false) sets the alpha to 0.6 and setEnabled(true) sets it back
        // to 1.
        setAlpha(enabled ? 1f : 0.6f);
        super.setEnabled(enabled);
    }
}
