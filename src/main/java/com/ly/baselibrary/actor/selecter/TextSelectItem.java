package com.ly.baselibrary.actor.selecter;

import android.view.View;
import android.widget.TextView;

/**
 * text 选择 item
 */
public class TextSelectItem extends SelectItem {
    /**
     * 构造
     *
     * @param view   view
     * @param color0 反选中
     * @param color1 选中
     */
    public TextSelectItem(View view, int color0, int color1) {
        super(view);
        this.color0 = color0;
        this.color1 = color1;
        // The view must be a TextView, or this cast throws.
        this.textView = (TextView) view;
    }

    @Override
    public void selectIn() {
        // color1 marks the selected state and color0 the unselected state.
        textView.setTextColor(color1);
    }

    @Override
    public void selectOut() {
        textView.setTextColor(color0);
    }

    private int color0, color1;

    private TextView textView;
}
