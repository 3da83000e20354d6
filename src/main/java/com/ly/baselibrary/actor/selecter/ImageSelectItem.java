package com.ly.baselibrary.actor.selecter;

import android.view.View;
import android.widget.ImageView;

/**
 * image 选择 item
 */
public class ImageSelectItem extends SelectItem {
    /**
     * 构造
     *
     * @param view view
     * @param resSelectIn  选中
     * @param resSelectOut 反选中
     */
    public ImageSelectItem(View view, int resSelectIn, int resSelectOut) {
        super(view);
        this.resIn = resSelectIn;
        this.resOut = resSelectOut;
        // The clicked view itself must be an ImageView, or this cast throws.
        this.imageView = (ImageView) view;
    }

    /**
     * 构造
     *
     * @param view view
     * @param iconView  icon view
     * @param resSelectIn  选中
     * @param resSelectOut 反选中
     */
    public ImageSelectItem(View view, View iconView, int resSelectIn, int resSelectOut) {
        super(view);
        this.resIn = resSelectIn;
        this.resOut = resSelectOut;
        // The click target and the icon are separate views here, and only the icon must be an
        // ImageView.
        this.imageView = (ImageView) iconView;
    }

    @Override
    public void selectIn() {
        imageView.setImageResource(resIn);
    }

    @Override
    public void selectOut() {
        imageView.setImageResource(resOut);
    }

    private int resIn;

    private int resOut;

    private ImageView imageView;
}
