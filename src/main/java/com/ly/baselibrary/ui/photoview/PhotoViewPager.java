/*
 * ViewPager filled with a list of image URLs through PhotoAdapter and opened at a chosen page.
 */
package com.ly.baselibrary.ui.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens at the first page.
     */
    public void init(List<String> urls, FragmentManager fragmentManager) {
        this.init(urls, 0, fragmentManager);
    }

    public void init(List<String> urls, int index, FragmentManager fragmentManager) {
        PhotoAdapter photoAdapter = new PhotoAdapter(fragmentManager, urls);
        setAdapter(photoAdapter);
        setCurrentItem(index);
    }

    /**
     * Any exception thrown by the base class while intercepting a touch is swallowed and reported
     * as not intercepting, so the event goes on to the child view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
