/*
 * Tab item whose icon swaps between two drawables, res0 when unselected and res1 when selected,
 * while its label switches between two colours. Its fragment is created from the given class by
 * the inherited initFragment.
 */
package com.ly.baselibrary.ui.viewpager;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class FragChangeItem extends ViewPagerItem {

    private int res0;
    private int res1;
    private int unSelectColor;
    private int selectColor;
    private TextView btn_text;
    private ImageView btn_img;

    public FragChangeItem(Class clas, ViewGroup layout, int res0, int res1, int unSelectColor,
                          int selectColor) {

        this.viewGroup=layout;
        // The layout must hold an ImageView at child 0 and a TextView at child 1, or these casts
        // fail.
        this.btn_img=(ImageView)layout.getChildAt(0);
        this.btn_text=(TextView)layout.getChildAt(1);
        // The icon starts as the unselected drawable; the text colour stays as the layout set it
        // until selectIn or selectMove runs.
        this.btn_img.setImageResource(res0);
        this.res0 = res0;
        this.res1 = res1;
        this.unSelectColor =unSelectColor;
        this.selectColor =selectColor;

        initFragment(clas);
    }

    @Override
    public void selectIn() {
        this.btn_img.setImageResource(res1);
        this.btn_text.setTextColor(selectColor);
    }

    @Override
    public void selectMove() {
        this.btn_img.setImageResource(res0);
        this.btn_text.setTextColor(unSelectColor);
    }
}
