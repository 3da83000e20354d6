package com.ly.baselibrary.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * A MySlideViewPager for more tabs than fit: the tabs sit in a HorizontalScrollView, which
 * scrolls to centre the selected tab. The line is 0.6 of a tab wide.
 */
public class MySlideMoreViewPager extends MySlideViewPager {

    public MySlideMoreViewPager(Context context) {
        super(context);
    }

    public MySlideMoreViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentManager manager, final HorizontalScrollView scrollView, View line, final List<ViewPagerItem> items) {
        init(manager, line, 0.6, items);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ViewPagerItem item = items.get(position);
                View tab = item.viewGroup != null ? item.viewGroup : item.view;
                scrollView.smoothScrollTo(tab.getLeft() - (scrollView.getWidth() - tab.getWidth()) / 2, 0);
            }
        });
    }
}
