/*
 * Two-way switch between an open item and a close item: a click on either view calls select, which
 * marks one side selected and the other deselected, stores the result in isSelect and tells every
 * listener. The constructor only records the starting flag and does not repaint either item.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.View;

import java.util.ArrayList;

/**
 * 双 check 选择器
 */
public class DoubleRatior implements View.OnClickListener {
    /**
     * 构造
     *
     * @param open  open
     * @param openItem  selectItem
     * @param closeItem selectItem
     */
    public DoubleRatior(boolean open, SelectItem openItem, SelectItem closeItem) {
        this.isSelect = open;
        this.openItem = openItem;
        this.closeItem = closeItem;
        this.onSelectListeners = new ArrayList<>();
        this.openItem.view.setOnClickListener(this);
        this.closeItem.view.setOnClickListener(this);
    }

    /**
     * 选择
     *
     * @param view View
     */
    public void select(View view) {
        // Any view other than openItem's view counts as close, so a click on closeItem.view
        // selects false.
        select(view == openItem.view);
    }

    /**
     * 选择
     *
     * @param open boolean
     */
    public void select(boolean open) {
        this.isSelect = open;
        if (open) {
            openItem.selectIn();
            closeItem.selectOut();
        } else {
            openItem.selectOut();
            closeItem.selectIn();
        }
        // Listeners hear every call, even when nothing changed, such as a second click on the side
        // already selected.
        if (onSelectListeners.size() != 0)
            for (OnSelectListener onSelectListener : onSelectListeners)
                onSelectListener.select(open);
    }

    @Override
    public void onClick(View v) {
        select(v);
    }

    /**
     * 添加回调监听
     *
     * @param listener listener
     */
    public void addOnSelectListener(OnSelectListener listener) {
        onSelectListeners.add(listener);
    }

    public boolean isSelect() {
        return isSelect;
    }

    public interface OnSelectListener {
        void select(boolean open);
    }

    private boolean isSelect;

    private SelectItem openItem;

    private SelectItem closeItem;

    private ArrayList<OnSelectListener> onSelectListeners;
}
