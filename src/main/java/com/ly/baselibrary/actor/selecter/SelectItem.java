/*
 * Base for items that selectors repaint: view receives the clicks, and subclasses draw the
 * selected and deselected looks.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.View;

/**
 * 使用view
 */
public abstract class SelectItem {
    /**
     * 构造
     *
     * @param view view
     */
    public SelectItem(View view) {
        this.view = view;
    }

    /**
     * 选中
     */
    public abstract void selectIn();

    /**
     * 反选中
     */
    public abstract void selectOut();

    public View view;
}
