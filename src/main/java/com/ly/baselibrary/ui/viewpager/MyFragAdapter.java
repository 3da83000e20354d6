/*
 * FragmentPagerAdapter over a fixed list of fragments taken from the ViewPagerItems in order, so
 * page i shows item i's fragment.
 */
package com.ly.baselibrary.ui.viewpager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyFragAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments=new ArrayList<>();

    public MyFragAdapter(FragmentManager fm, List<ViewPagerItem> items) {//功能描述：用各选项的fragment初始化适配器
        super(fm);

        for (ViewPagerItem item : items){
            // Arguments are attached before the fragment is stored; items with null args keep
            // whatever arguments their fragment already has.
            if (item.args!=null){
                item.fragment.setArguments(item.args);
            }
            fragments.add(item.fragment);
        }
    }

    @Override
    public Fragment getItem(int i) {//功能描述：获取position对应的fragment

        return fragments.get(i);
    }

    @Override
    public int getCount() {//功能描述：获取适配器需要管理的元素数量
        return fragments.size();
    }

}
