/*
 * Uses one TextView both as the tab's view and as its text target, and pairs it with a fragment
 * that is either built from a class or passed in. selectIn and selectMove set the selected or
 * unselected colour.
 */
package com.ly.baselibrary.ui.viewpager;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A text tab that changes colour when selected.
 */
public class FragTextItem extends ViewPagerItem {

    private int unSelectColor;
    private int selectColor;
    private TextView textView;

    public FragTextItem(Class clas, TextView layout, int unSelectColor, int selectColor) {
        this(layout, unSelectColor, selectColor);
        // initFragment needs a public no-arg constructor on clas and throws IllegalStateException
        // otherwise.
        initFragment(clas);
    }

    public FragTextItem(Fragment fragment, TextView layout, int unSelectColor, int selectColor) {
        this(layout, unSelectColor, selectColor);
        this.fragment = fragment;
    }

    private FragTextItem(TextView layout, int unSelectColor, int selectColor) {
        this.view = layout;
        this.textView = layout;
        this.unSelectColor = unSelectColor;
        this.selectColor = selectColor;
    }

    @Override
    public void selectIn() {
        this.textView.setTextColor(selectColor);
    }

    @Override
    public void selectMove() {
        this.textView.setTextColor(unSelectColor);
    }
}
