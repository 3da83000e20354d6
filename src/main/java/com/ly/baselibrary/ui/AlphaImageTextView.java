/*
 * ImageTextView that becomes clickable on creation and shows at 60% opacity while pressed or
 * disabled. Each constructor calls init after the super constructor.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

@SuppressLint({"AppCompatCustomView", "SupportAnnotationUsage"})
public class AlphaImageTextView extends ImageTextView {
    public AlphaImageTextView(Context context) {
        super(context);
        init();
    }
    public AlphaImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public AlphaImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlphaImageTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init(){
        // Without clickable set, the view would not take the pressed state and dispatchSetPressed
        // would not dim it.
        this.setClickable(true);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // Dims to 0.6 here, against 0.7 in the layout variants; pressing and setEnabled write the
        // same alpha, so the last call wins.
        setAlpha(pressed?0.6f:1f);
        super.dispatchSetPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restores full opacity even if the view is pressed at that moment.
        setAlpha(enabled?1f:0.6f);
        super.setEnabled(enabled);
    }
}
