/*
 * Select item that swaps the image of a group's first child between two drawable resources, tinted
 * with one fixed color.
 */
package com.ly.baselibrary.actor.selecter;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RadioSelectItem extends SelectItem {
    public RadioSelectItem(ViewGroup viewGroup, int resSelectIn, int resSelectOut, int color) {
        super(viewGroup);
        this.resIn = resSelectIn;
        this.resOut = resSelectOut;
        imageView = (ImageView) viewGroup.getChildAt(0);
        // The tint is set once and kept in both states, since selectIn and selectOut only change
        // the resource; the shorter constructor uses dark gray.
        imageView.setColorFilter(color);
    }

    public RadioSelectItem(ViewGroup viewGroup, int resSelectIn, int resSelectOut) {
        this(viewGroup, resSelectIn, resSelectOut,Color.DKGRAY);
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
