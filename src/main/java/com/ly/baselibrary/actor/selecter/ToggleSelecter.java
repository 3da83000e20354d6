/*
 * On/off switch for one select item: add makes this the view's click listener and resets to off,
 * each click inverts isSelect, and select repaints the item and calls the listener. With the empty
 * constructor, add must run before select or any click, as selectItem is still null.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.View;

/**
 * toggle 选择器
 */
public class ToggleSelecter implements View.OnClickListener {
    /**
     * 构造
     */
    public ToggleSelecter() {
    }

    /**
     * 构造
     *
     * @param selectItem selectItem
     */
    public ToggleSelecter(SelectItem selectItem) {
        add(selectItem);
    }

    /**
     * 添加
     *
     * @param selectItem selectItem
     */
    public void add(SelectItem selectItem) {
        this.selectItem = selectItem;
        this.selectItem.view.setOnClickListener(this);
        // Each add resets to off; if a listener is already set it is told false.
        select(false);
    }

    /**
     * 选择
     *
     * @param isSelect boolean
     */
    public void select(boolean isSelect) {
        this.isSelect = isSelect;
        if (isSelect)
            this.selectItem.selectIn();
        else
            this.selectItem.selectOut();
        if (onSelectListener != null)
            onSelectListener.onSelect(isSelect);
    }

    @Override
    public void onClick(View v) {
        // A click inverts the stored flag, not any state read back from the view.
        select(!isSelect);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public interface OnSelectListener {
        void onSelect(boolean isSelect);
    }

    /**
     * 设置事件回调
     *
     * @param onSelectListener OnSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    private boolean isSelect;

    private SelectItem selectItem;

    private OnSelectListener onSelectListener;
}
