/*
 * Multi-select group: add makes this the click listener of each item's view, and a click flips
 * that item's flag in checkList, repaints it through selectIn or selectOut, and reports the index
 * and new state. list and checkList are parallel lists that add keeps the same length.
 */
package com.ly.baselibrary.actor.selecter;

import android.view.View;

import java.util.ArrayList;

/**
 * check 选择器
 */
public class CheckSelecter implements View.OnClickListener {

    public ArrayList<SelectItem> list = new ArrayList<>();

    /**
     * Entry i is the checked flag of list entry i; if the public lists are edited apart, check and
     * checkAll can index past the end.
     */
    public ArrayList<Boolean> checkList = new ArrayList<>();

    public void add(SelectItem item) {
        list.add(item);
        checkList.add(false);
        item.view.setOnClickListener(this);
    }

    public void check(View view) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem item = list.get(i);
            if (view.equals(item.view)) {
                checkList.set(i, !checkList.get(i));
                if (checkList.get(i))
                    item.selectIn();
                else
                    item.selectOut();
                if (onCheckListener != null)
                    onCheckListener.onCheck(i, checkList.get(i));
            }
        }
    }

    /**
     * Repaints every item but never calls the listener.
     */
    public void checkAll(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            SelectItem item = list.get(i);
            checkList.set(i, b);
            if (b)
                item.selectIn();
            else
                item.selectOut();
        }
    }

    @Override
    public void onClick(View v) {
        check(v);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onCheck(int index, boolean isCheck);
    }

    private OnCheckListener onCheckListener;
}
