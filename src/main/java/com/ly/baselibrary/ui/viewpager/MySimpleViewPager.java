/*
 * ViewPager that links a row of tab views to fragment pages. init takes ViewPagerItems, numbers
 * them by position, makes each tab clickable and builds a MyFragAdapter over their fragments.
 * Swipes, tab clicks and select all go through selectItem, which marks every item unselected and
 * then the chosen one selected. index is kept in step by the page-change listener. init must run
 * before any other method that reads items, and click and swipe switching can each be turned off.
 */
package com.ly.baselibrary.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.ly.baselibrary.entity.IndexCallBack;

import java.util.Arrays;
import java.util.List;

public class MySimpleViewPager extends ViewPager implements View.OnClickListener {

    private FragmentManager fragmentManager;
    private MyFragAdapter pagerAdapter;
    private List<ViewPagerItem> items;
    public int index = 0;
    private boolean canClick = true;
    private boolean canMove = true;

    public MySimpleViewPager(Context context) {
        super(context);
    }

    public MySimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(FragmentManager manager, ViewPagerItem... itemsArray){//功能描述：初始化所有的选项和pager

        // Arrays.asList gives a fixed-size list backed by the varargs array, so items cannot be
        // added or removed later.
        items= Arrays.asList(itemsArray);
        //获取FragmentManager中已经存在的fragment，并重新赋值给items
        List<Fragment> fragments=manager.getFragments();
        // A FragmentManager that kept fragments from an earlier instance hands them back here.
        // When their count equals the item count, they replace the new instances in list order, so
        // pages are not created twice; on a count mismatch the new instances are kept.
        if (fragments!=null&&fragments.size()==itemsArray.length)for (int i=0;i<fragments.size();i++)items.get(i).fragment=fragments.get(i);

        fragmentManager=manager;
        initItems();
        initPager();
    }

    private void initItems() {
        for (int i=0;i<items.size();i++){
            items.get(i).id=i;
            // Items with a viewGroup get the listener on it; the others must have view set, or
            // this throws NullPointerException.
            if (items.get(i).viewGroup!=null){
                items.get(i).viewGroup.setOnClickListener(this);
            }else {
                items.get(i).view.setOnClickListener(this);
            }
        }
    }

    private void initPager() {//功能描述：初始化pager
        pagerAdapter=new MyFragAdapter(fragmentManager,items);
        setAdapter(pagerAdapter);

        //设置viewpager保留界面不重新加载的页面数量
        setOffscreenPageLimit(items.size()-1);

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                selectItem(position);
                index =position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Marks item 0 as selected to match the adapter's first page and the initial index of 0;
        // an empty item list would throw here.
        selectItem(0);
    }

    public void addOnPageSelectedListener(final IndexCallBack back){//功能描述：给viewPager加一个判断位置的监听
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                back.logic(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {

        if (!canClick)
            return;

        for (ViewPagerItem item : items){
            if (view.equals(item.viewGroup)||view.equals(item.view)){
                // selectItem is called directly because setCurrentItem fires onPageSelected only
                // when the page actually changes.
                selectItem(item.id);
                setCurrentItem(item.id);
            }
        }
    }

    public void select(int index){
        selectItem(index);
        setCurrentItem(index);
    }

    public ViewPagerItem get(int i){
        return items.get(i);
    }

    private void selectItem(int position){//功能描述：选择显示的item

        // Resetting every item first leaves exactly one item selected; position must lie within 0
        // to size minus 1.
        for (ViewPagerItem item : items)item.selectMove();

        items.get(position).selectIn();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When canMove is false, both touch methods return false, so swipes are neither
        // intercepted nor scrolled; programmatic page changes still work.
        if (canMove)
            return super.onInterceptTouchEvent(ev);
        else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canMove)
            return super.onTouchEvent(ev);
        else
            return false;
    }

    public List<ViewPagerItem> getItems() {
        return items;
    }

    //获取当前页面
    public <T extends Fragment> T getNowFragment(){
        // Unchecked cast: a T that does not match the fragment's class fails with
        // ClassCastException where the caller assigns the result.
        return (T)items.get(index).fragment;
    }

    //根据索引获取页面
    public <T extends Fragment> T getFragment(int index){
        return (T)items.get(index).fragment;
    }

    //设置是否可以点击切换
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    //设置是否可以滑动
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
}
