/*
 * Button whose text colour is turned into a state list: the given colour when enabled and idle,
 * and a translucent version of it when pressed or disabled.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;

@SuppressLint("AppCompatCustomView")
public class AlphaButton extends Button {
    public AlphaButton(Context context) {
        super(context);
        init();
    }

    public AlphaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AlphaButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AlphaButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        // Feeds the colour from XML or the theme through the override below, so the state list
        // exists from construction on.
        setTextColor(getTextColors().getDefaultColor());
    }

    @Override
    public void setTextColor(int color) {
        // Only this int overload is replaced; passing a ColorStateList directly keeps the caller's
        // list unchanged.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled,-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled}
        };

        // Drops the input alpha and subtracts 0x56000000, which wraps the alpha byte to 0xAA; for
        // example 0xFF333333 becomes 0x00333333, and subtracting gives 0xAA333333.
        int disColor = (color & 0xffffff) - 0x56000000;

        int[] colors = new int[]{
                color,
                disColor,
                disColor,
        };
        super.setTextColor(new ColorStateList(states,colors));
    }
}
