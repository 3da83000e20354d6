package com.ly.baselibrary.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * A MySimpleViewPager with an indicator line that slides under the tabs as the pages move. The
 * line is ratio times as wide as a tab, centred under it: with ratio 0.5 under a 200px tab it is
 * 100px wide and starts 50px into the tab.
 */
public class MySlideViewPager extends MySimpleViewPager {
    private View line;
    private double ratio;

    public MySlideViewPager(Context context) {
        super(context);
    }

    public MySlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentManager manager, View line, double ratio, List<ViewPagerItem> items) {
        init(manager, line, ratio, items.toArray(new ViewPagerItem[0]));
    }

    public void init(FragmentManager manager, View line, double ratio, ViewPagerItem... items) {
        this.line = line;
        this.ratio = ratio;
        init(manager, items);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                moveLine(position, positionOffset);
            }
        });
        // Tabs have no size until they are laid out.
        line.post(new Runnable() {
            @Override
            public void run() {
                moveLine(getCurrentItem(), 0);
            }
        });
    }

    private View tab(int position) {
        ViewPagerItem item = getItems().get(position);
        return item.viewGroup != null ? item.viewGroup : item.view;
    }

    /**
     * Places the line between tab position and the next one, offset of the way along.
     */
    private void moveLine(int position, float offset) {
        View tab = tab(position);
        int width = (int) (tab.getWidth() * ratio);
        float x = lineStart(tab, width);
        if (offset > 0 && position + 1 < getItems().size()) {
            View next = tab(position + 1);
            width += (int) (((int) (next.getWidth() * ratio) - width) * offset);
            x += (lineStart(next, width) - x) * offset;
        }
        ViewGroup.LayoutParams params = line.getLayoutParams();
        if (params.width != width) {
            params.width = width;
            line.setLayoutParams(params);
        }
        // Positions are compared in window coordinates, so the line may sit in another parent
        // than the tabs.
        int[] location = new int[2];
        line.getLocationInWindow(location);
        line.setTranslationX(line.getTranslationX() + x - location[0]);
    }

    private static float lineStart(View tab, int width) {
        int[] location = new int[2];
        tab.getLocationInWindow(location);
        return location[0] + (tab.getWidth() - width) / 2f;
    }
}
