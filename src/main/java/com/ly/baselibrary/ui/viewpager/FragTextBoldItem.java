/*
 * Text-only tab item: one TextView is both the click target and the indicator. It turns to the
 * selected colour and bold when chosen, and back to the plain colour and default typeface
 * otherwise. Its fragment is created by reflection from the given class.
 */
package com.ly.baselibrary.ui.viewpager;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragTextBoldItem extends ViewPagerItem {

    private int unSelectColor;
    private int selectColor;
    private TextView textView;
    private Class clas;

    public FragTextBoldItem(Class clas, TextView layout, int unSelectColor, int selectColor) {
        this.clas=clas;
        // Only view is set and viewGroup stays null, so MySimpleViewPager registers its click
        // listener on this TextView.
        this.view=layout;
        this.textView =layout;
        this.unSelectColor =unSelectColor;
        this.selectColor =selectColor;

        initFragment();
    }

    /**
     * This method is public, so calling it again replaces the fragment with a new, separate
     * instance.
     */
    public void initFragment() {
        try {
            // If instantiation fails, an exception is thrown naming the fragment class.
            fragment=(Fragment)clas.newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot instantiate fragment " + clas, e);
        }

    }

    @Override
    public void selectIn() {
        this.textView.setTextColor(selectColor);
        this.textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void selectMove() {
        this.textView.setTextColor(unSelectColor);
        this.textView.setTypeface(Typeface.DEFAULT);
    }
}
