/*
 * PopupWindow built from a layout resource that opens as a drop-down under the given button each
 * time that button is clicked. The layout is inflated once, so its views keep their state between
 * showings.
 */
package com.ly.baselibrary.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ly.baselibrary.R;

public class AppPopup extends PopupWindow {
    private View view;

    public AppPopup(final Activity activity, final View button, int popupRes) {
        // Wrap-content size; the last argument makes the popup focusable, so it takes input while
        // open.
        super(activity.getLayoutInflater().inflate(popupRes,null), FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT,true);
        this.setOutsideTouchable(true);
        // Colour 0 gives a fully transparent background.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setTouchable(true);

        this.setAnimationStyle(R.style.popupAnimation);
        // Both helpers below look views up by id in this content root.
        view = this.getContentView();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces any click listener the button already had.
                showAsDropDown(button);
            }
        });
    }

    public void setOnClickListener(int id, View.OnClickListener listener){
        view.findViewById(id).setOnClickListener(listener);
    }

    public void setText(int id, String title){
        TextView v = (TextView) view.findViewById(id);
        v.setText(title);
    }
}
