/*
 * A TextView with a helper that puts a drawable resource on its right side.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class ImageTextView extends TextView {
    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The four-argument TextView constructor exists only from Lollipop, API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /** Shows the image at the end of the text. */
    public void setRightImage(int resId) {
        // The zeros mean no drawable, so any left, top and bottom drawables are cleared; the image
        // keeps its intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
    }
}
