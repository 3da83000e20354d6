package com.ly.baselibrary.actor.selecter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.baselibrary.actor.Animater;

/**
 * Menu 选择器
 */
public class MenuSelecter implements View.OnClickListener {
    /**
     * 构造
     *
     * @param menu     父类 view
     * @param list      下拉列表 view
     * @param color0    颜色
     * @param color1    颜色
     * @param imageFirst image 在第一个
     */
    public MenuSelecter(ViewGroup menu, View list, int color0, int color1, boolean imageFirst) {
        // A click on the whole menu view toggles the open state.
        menu.setOnClickListener(this);
        this.color0 = color0;
        this.color1 = color1;
        // imageFirst chooses the layout order: true means image at child 0 and text at child 1,
        // false the reverse.
        this.textView = (TextView) menu.getChildAt(imageFirst ? 1 : 0);
        this.imageView = (ImageView) menu.getChildAt(!imageFirst ? 1 : 0);
        this.creditAnimater = new Animater(list,100);
    }

    /**
     * 构造
     *
     * @param menu     父类 view
     * @param list      下拉列表 view
     * @param color0    颜色
     * @param color1    颜色
     */
    public MenuSelecter(ViewGroup menu, View list, int color0, int color1) {
        this(menu,list,color0,color1,false);
    }

    /**
     * open/close
     *
     * @param open boolean
     */
    public void setOpen(boolean open) {
        this.isOpen = open;
        // A vertical flip of the icon marks the open state.
        imageView.setScaleY(open ? -1f : 1f);
        creditAnimater.setVisible(open);
        // The scale animation runs only when opening.
        if (open)
            creditAnimater.scaleY(0.5, 1);
        // Only setOpen notifies the listener. setOpenStatic does not.
        if (onMenuSelectListener != null)
            onMenuSelectListener.onOpen(open);
    }

    /**
     * open/close
     *
     * @param open boolean
     */
    public void setOpenStatic(boolean open) {
        // Updates the state and the icon flip only, without changing list visibility, animating or
        // calling the listener.
        this.isOpen = open;
        imageView.setScaleY(open ? -1f : 1f);
    }

    @Override
    public void onClick(View v) {
        setOpen(!isOpen);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 选择
     *
     * @param isSelect boolean
     */
    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
        // Selection only recolors the text and icon and is independent of the open state.
        textView.setTextColor(isSelect ? color1 : color0);
        imageView.setColorFilter(isSelect ? color1 : color0);
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * 设置 text
     *
     * @param text String
     */
    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * 打开/关闭 回调
     */
    public interface OnMenuSelectListener {
        void onOpen(boolean isOpen);
    }

    /**
     * 设置回调监听
     *
     * @param onMenuSelectListener OnMenuSelectListener
     */
    public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
        this.onMenuSelectListener = onMenuSelectListener;
    }

    private boolean isOpen;

    private boolean isSelect;

    private TextView textView;

    private ImageView imageView;

    private int color0, color1;

    private Animater creditAnimater;

    private OnMenuSelectListener onMenuSelectListener;
}
