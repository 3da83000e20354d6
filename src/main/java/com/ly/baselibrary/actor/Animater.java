package com.ly.baselibrary.actor;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Plays one-shot animations on a single view: the view is shown when one starts and, if end() was
 * called, set GONE when it ends.
 */
public class Animater implements Animation.AnimationListener {
    private View view;
    /**
     * Duration in milliseconds.
     */
    private long time;
    /**
     * One-shot flag: the next animation end hides the view and then clears it.
     */
    private boolean isEnd = false;

    public Animater(View view, long time) {
        this.view = view;
        this.time = time;
    }

    /**
     * 纵向缩放，以视图顶部为轴
     */
    public void scaleY(double from, double to) {
        start(new ScaleAnimation(1, 1, (float) from, (float) to, 0, 0));
    }

    /**
     * 横向移动，以自身宽度为单位
     */
    public void transX(double from, double to) {
        start(new TranslateAnimation(Animation.RELATIVE_TO_SELF, (float) from, Animation.RELATIVE_TO_SELF, (float) to,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
    }

    private void start(Animation anim) {
        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    /**
     * 设置动画结束后gone掉
     */
    public void end() {
        isEnd = true;
    }

    /**
     * false gives INVISIBLE, which keeps the view's layout space.
     */
    public void setVisible(boolean value) {
        view.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        setVisible(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isEnd) {
            view.setVisibility(View.GONE);
            isEnd = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
