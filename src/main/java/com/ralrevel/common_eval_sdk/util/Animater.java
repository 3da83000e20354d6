/*
 * Starts one-shot animations on a held View: alpha, scale, and translation relative to the view,
 * to its parent or in absolute pixels. Each animation uses the shared duration, 150 ms unless
 * changed. Every start method makes the view VISIBLE and registers this object as the listener. A
 * flag set by end() makes onAnimationEnd hide the view once.
 */
package com.ralrevel.common_eval_sdk.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Animater implements Animation.AnimationListener {
    /**
     * Parent-relative values are fractions of the parent's size, so 1.0 moves by one parent width
     * or height.
     */
    private static final int PARENT_ANCHOR = Animation.RELATIVE_TO_PARENT;
    /**
     * Self-relative values are fractions of the view's own size, so -1.0 moves left by the view's
     * own width.
     */
    private static final int SELF_ANCHOR = Animation.RELATIVE_TO_SELF;

    private View view;
    /**
     * Duration in milliseconds applied to every animation this object starts.
     */
    private long time = 150;

    /**
     * Scale pivot in pixels from the view's left and top edges, used only by scale; both default
     * to 0, the top-left corner.
     */
    private float pivotX, pivotY;

    public Animater(View view) {
        setView(view);
    }

    public Animater(View view, double pivotX, double pivotY) {
        setView(view);
        setPivot(pivotX, pivotY);
    }

    public Animater(View view, long time) {
        setView(view);
        setTime(time);
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setPivot(double x, double y) {
        pivotX = (float) x;
        pivotY = (float) y;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    /**
     * 设置动画时间
     */
    public void setTime(long timeMillis) {
        time = timeMillis;
    }

    public long getTime() {
        return time;
    }

    /**
     * 同时平移和渐变
     */
    public void transAlpha(double fromXDelta, double toXDelta, double fromYDelta, double toYDelta, double fromAlpha, double toAlpha) {
        // The true argument makes the children share the set's interpolator; the duration set on
        // the set below is pushed down to both children.
        AnimationSet animateSet = new AnimationSet(true);

        Animation alpha = new AlphaAnimation((float) (fromAlpha), (float) (toAlpha));
        animateSet.addAnimation(alpha);

        // fromYDelta 1 and toYDelta 0 slide the view in from one own height below its place.
        Animation trans = new TranslateAnimation(SELF_ANCHOR, (float) fromXDelta, SELF_ANCHOR, (float) toXDelta, //
                SELF_ANCHOR, (float) fromYDelta, SELF_ANCHOR, (float) toYDelta);
        animateSet.addAnimation(trans);

        animateSet.setDuration(time);
        animateSet.setAnimationListener(this);
        // Made visible before starting, so a view left INVISIBLE or GONE shows its animation.
        setVisible(true);
        view.startAnimation(animateSet);
    }

    /**
     * 同时平移和渐变
     */
    public void transYAlpha(double fromYDelta, double toYDelta, double fromAlpha, double toAlpha) {
        transAlpha(0, 0, fromYDelta, toYDelta, fromAlpha, toAlpha);
    }

    /**
     * 同时平移和渐变
     */
    public void transXAlpha(double fromXDelta, double toXDelta, double fromAlpha, double toAlpha) {
        transAlpha(fromXDelta, toXDelta, 0, 0, fromAlpha, toAlpha);
    }

    /**
     * 缩放
     */
    public void scale(double fromX, double toX, double fromY, double toY) {
        // With the default pivot, scale(0, 1, 0, 1) grows the view out of its top-left corner.
        Animation anim = new ScaleAnimation((float) fromX, (float) toX, (float) fromY, (float) toY, pivotX, pivotY);
        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    public void scaleX(double from, double to) {
        // Keeps the vertical scale fixed at 1 so only the width changes.
        scale(from, to, 1, 1);
    }

    public void scaleY(double from, double to) {
        scale(1, 1, from, to);
    }

    /**
     * 渐变
     */
    public void alpha(double from, double to) {
        // 0 is fully transparent and 1 fully opaque; alpha(1, 0) fades the view out.
        Animation anim = new AlphaAnimation((float) from, (float) to);

        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    /**
     * 移动
     */
    public void trans(double fromXDelta, double toXDelta, double fromYDelta, double toYDelta) {
        Animation anim = new TranslateAnimation(SELF_ANCHOR, (float) fromXDelta, SELF_ANCHOR, (float) toXDelta, //
                SELF_ANCHOR, (float) fromYDelta, SELF_ANCHOR, (float) toYDelta);
        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    public void transX(double from, double to) {
        trans(from, to, 0, 0);
    }

    public void transY(double from, double to) {
        trans(0, 0, from, to);
    }

    /**
     * 父容器相对移动
     */
    public void transParent(double fromXDelta, double toXDelta, double fromYDelta, double toYDelta) {
        // transXParent(-1, 0) slides the view in from one parent width to the left.
        Animation anim = new TranslateAnimation(PARENT_ANCHOR, (float) fromXDelta, PARENT_ANCHOR, (float) toXDelta, //
                PARENT_ANCHOR, (float) fromYDelta, PARENT_ANCHOR, (float) toYDelta);
        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    public void transXParent(double from, double to) {
        transParent(from, to, 0, 0);
    }

    public void transYParent(double from, double to) {
        transParent(0, 0, from, to);
    }

    /**
     * 绝对位移移动
     */
    public void transAbs(double fromXDelta, double toXDelta, double fromYDelta, double toYDelta) {
        // This constructor takes absolute pixel offsets rather than fractions.
        Animation anim = new TranslateAnimation((float) fromXDelta, (float) toXDelta, (float) fromYDelta, (float) toYDelta);
        anim.setDuration(time);
        anim.setAnimationListener(this);
        setVisible(true);
        view.startAnimation(anim);
    }

    public void transXAbs(double from, double to) {
        transAbs(from, to, 0, 0);
    }

    public void transYAbs(double from, double to) {
        transAbs(0, 0, from, to);
    }


    /**
     * 隐藏视图
     */
    public void gone() {
        view.setVisibility(View.GONE);
    }

    /**
     * One-shot flag that onAnimationEnd consumes; it is shared by every animation this object
     * starts.
     */
    private boolean isEnd = false;

    /**
     * 设置动画结束后gone掉
     */
    public void end() {
        // Starting an animation does not clear the flag, so it may be set before or after the
        // start; whichever animation ends next hides the view.
        isEnd = true;
    }

    public void setVisible(boolean value) {
        // False yields INVISIBLE, which keeps the view's layout space, unlike gone().
        view.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        setVisible(true);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Resets after hiding, so later animations end without hiding unless end() is called
        // again.
        if (isEnd) {
            gone();
            isEnd = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
