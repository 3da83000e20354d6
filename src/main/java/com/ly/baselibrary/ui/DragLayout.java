/*
 * Lets a FrameLayout be dragged by moving its translation. handleMove() runs from both
 * onInterceptTouchEvent and onTouchEvent. On DOWN it records the finger's raw position and the
 * current translation. Once a MOVE passes the touch slop, isDrag is set and every later move
 * shifts the view, clamped to its parent. While isDrag is set, the gesture is consumed here and
 * never becomes a click.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating button that can be dragged within its parent. A touch that moves less than the
 * touch slop stays a click.
 */
public class DragLayout extends FrameLayout {
    /**
     * Raw screen coordinates are used because translating the view shifts its local coordinates
     * under the finger.
     */
    private float downX, downY, startX, startY;
    private boolean isDrag;
    private int touchSlop;

    public DragLayout(Context context) {
        super(context);
        init(context);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children such as a button keep their clicks; a drag is taken over here.
        handleMove(ev);
        // Returning true mid-gesture takes the rest of the events away from the child, which gets
        // a cancel.
        return isDrag;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleMove(event);
        if (isDrag) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isDrag = false;
                setPressed(false);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void handleMove(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                isDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // For example, a slop of 24 px and a move of (15, 20) gives a distance of 25 px,
                // which starts a drag.
                if (!isDrag && Math.hypot(dx, dy) > touchSlop) {
                    isDrag = true;
                    setPressed(false);
                }
                if (isDrag) {
                    moveTo(startX + dx, startY + dy);
                }
                break;
        }
    }

    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        // The view stays inside its parent.
        x = Math.max(-getLeft(), Math.min(x, parent.getWidth() - getRight()));
        y = Math.max(-getTop(), Math.min(y, parent.getHeight() - getBottom()));
        setTranslationX(x);
        setTranslationY(y);
    }
}
