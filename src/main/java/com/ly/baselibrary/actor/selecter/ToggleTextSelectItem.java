/*
 * Select item that only sets a TextView's selected flag, leaving the look to whatever the view
 * draws for its selected state.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.View;
import android.widget.TextView;

public class ToggleTextSelectItem extends SelectItem {
    /**
     * 构造
     *
     * @param view view
     */
    public ToggleTextSelectItem(View view) {
        super(view);
        this.textView = (TextView) view;
    }

    @Override
    public void selectIn() {
        textView.setSelected(true);
    }

    @Override
    public void selectOut() {
        textView.setSelected(false);
    }

    private TextView textView;
}
