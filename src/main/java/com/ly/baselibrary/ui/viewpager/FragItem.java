/*
 * Tab item that tints both its icon and label with one colour when selected and another otherwise,
 * and creates its page fragment by reflection from the given class.
 */
package com.ly.baselibrary.ui.viewpager;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragItem extends ViewPagerItem {

    private int unSelectColor;
    private int selectColor;
    private TextView btn_text;
    private ImageView btn_img;
    private Class clas;

    public FragItem(Class clas, ViewGroup layout, int res, int unSelectColor, int selectColor) {
        this.clas=clas;
        // Setting viewGroup makes MySimpleViewPager attach its click listener to the whole layout,
        // not to a single child view.
        this.viewGroup=layout;
        // An ImageView is expected at child 0 and a TextView at child 1; any other layout fails
        // here with ClassCastException.
        this.btn_img=(ImageView)layout.getChildAt(0);
        this.btn_text=(TextView)layout.getChildAt(1);
        this.btn_img.setImageResource(res);
        this.unSelectColor =unSelectColor;
        this.selectColor =selectColor;

        initFragment();
    }

    private void initFragment() {//功能描述：初始化选项fragment

        try {
            // The class needs a public no-arg constructor. If instantiation fails, an exception
            // is thrown naming the fragment class.
            fragment=(Fragment)clas.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        }

    }

    @Override
    public void selectIn() {
        // The colour filter tints the single drawable set in the constructor, so this item needs
        // no second image resource.
        this.btn_img.setColorFilter(selectColor);
        this.btn_text.setTextColor(selectColor);
    }

    @Override
    public void selectMove() {
        this.btn_img.setColorFilter(unSelectColor);
        this.btn_text.setTextColor(unSelectColor);
    }
}
