/*
 * Select item for a group whose first child is an image and second a text: selected turns both to
 * color1 and flips the image, deselected restores color0 and normal orientation.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * image text 选择 item
 */
public class ImageTextSelectItem extends SelectItem {
    /**
     * 构造
     *
     * @param view view
     * @param color0 反选中
     * @param color1 选中
     */
    public ImageTextSelectItem(ViewGroup view, int color0, int color1) {
        super(view);
        this.color0 = color0;
        this.color1 = color1;
        // The casts run once here, so a layout with other child types or order fails at
        // construction.
        this.imageView = (ImageView) view.getChildAt(0);
        this.textView = (TextView) view.getChildAt(1);
    }

    @Override
    public void selectIn() {
        textView.setTextColor(color1);
        imageView.setColorFilter(color1);
        imageView.setScaleY(-1);
    }

    @Override
    public void selectOut() {
        textView.setTextColor(color0);
        imageView.setColorFilter(color0);
        imageView.setScaleY(1);
    }

    private int color0, color1;

    private ImageView imageView;

    private TextView textView;
}
