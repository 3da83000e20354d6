package com.ly.baselibrary.ui.keyboard;

import android.content.Context;

public class SoftInputBugFixedUtil {

    public interface onSoftInputChangeListener {
        void change(boolean isShow);
    }

    /**
     * Height of the status bar in pixels, 0 when the system does not tell it.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
