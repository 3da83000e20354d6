package com.ly.baselibrary.actor.selecter;

import android.view.View;

import java.util.ArrayList;

/**
 * 单选选择器
 */
public class Selecter implements View.OnClickListener {
    /**
     * 构造
     */
    public Selecter() {
        list = new ArrayList<>();
        onSelectListeners = new ArrayList<>();
    }

    /**
     * 添加 view
     *
     * @param item SelectItem
     * @return this
     */
    public Selecter add(SelectItem item) {
        list.add(item);
        item.view.setOnClickListener(this);
        return this;
    }

    /**
     * 选择
     *
     * @param view View
     */
    public void select(View view) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem item = list.get(i);
            // All non-matching items are deselected. If no item matches, index and nowItem keep
            // their previous values.
            if (view.equals(item.view)) {
                item.selectIn();
                index = i;
                nowItem = item;
            } else
                item.selectOut();
        }
        // No listener runs until some item has been selected. After that, an unmatched view still
        // reports the previous selection.
        if (onSelectListeners.size() != 0)
            if (nowItem != null)
                for (OnSelectListener onSelectListener : onSelectListeners)
                    onSelectListener.select(nowItem, index);
    }

    /**
     * 选择
     *
     * @param index int
     */
    public void select(int index) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem item = list.get(i);
            // An index outside the list deselects every item and leaves index and nowItem
            // unchanged.
            if (index == i) {
                item.selectIn();
                this.index = i;
                nowItem = item;
            } else
                item.selectOut();
        }
        // Listeners are told only for an index of 0 or above. A negative index updates the views
        // without a callback.
        if (index >= 0) {
            if (onSelectListeners.size() != 0) {
                if (nowItem != null) {
                    for (OnSelectListener onSelectListener : onSelectListeners)
                        onSelectListener.select(nowItem, this.index);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        select(v);
    }

    /**
     * 添加回调
     *
     * @param onSelectListener onSelectListener
     */
    public void addOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListeners.add(onSelectListener);
    }

    /**
     * 选择回调
     */
    public interface OnSelectListener {
        /**
         * 回调
         *
         * @param selectItem SelectItem
         * @param index      int
         */
        void select(SelectItem selectItem, int index);
    }

    /**
     * Items in insertion order. Their positions are the indexes reported to listeners.
     */
    public ArrayList<SelectItem> list;

    public SelectItem nowItem;

    public int index;

    private ArrayList<OnSelectListener> onSelectListeners;
}
