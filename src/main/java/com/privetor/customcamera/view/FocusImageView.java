/*
 * Focus indicator image that is moved to a touch point, shown with a spread animation, and hidden
 * again on a timer. startFocus places the view and shows the "focusing" image. onFocusSuccess or
 * onFocusFailed then swap the image and shorten the hide delay. All of them share one Handler, so
 * each call cancels the hide that an earlier call had scheduled. The three image ids come only
 * from XML attributes, so a view made with the one-argument constructor leaves them at NO_ID, and
 * startFocus then throws.
 */
package com.privetor.customcamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevel.common_eval_sdk.R;

/**
 * 聚焦框显示
 */
public class FocusImageView extends ImageView {
    private static final int NO_ID = -1;

    /**
     * Marks an image id that was not given in XML; startFocus refuses to run while any of the
     * three ids holds this value.
     */
    private int mFocusImg = NO_ID; // 正在对焦时图片的ID
    private int mFocusSucceedImg = NO_ID; // 对焦成功时图片的ID
    private int mFocusFailedImg = NO_ID; // 对焦失败时图片的ID
    private Animation mAnimation; // 扩散动画
    /**
     * Shared by all three methods so that removeCallbacksAndMessages(null) can cancel whichever
     * hide is still pending.
     */
    private Handler mHandler;

    public FocusImageView(Context context) {
        super(context);
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kdj_camera_focusview_show);
        // Only this constructor starts the view hidden; the XML constructor leaves the visibility
        // to the layout.
        setVisibility(GONE);
        mHandler = new Handler();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.kdj_camera_focusview_show);
        mHandler = new Handler();
        // 读取布局的参数值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KdjCameraFocusImageView);
        mFocusImg = typedArray.getResourceId(R.styleable.KdjCameraFocusImageView_kdj_camera_focus_focusing_id, NO_ID);
        mFocusSucceedImg = typedArray.getResourceId(R.styleable
                .KdjCameraFocusImageView_kdj_camera_focus_success_id, NO_ID);
        mFocusFailedImg = typedArray.getResourceId(R.styleable.KdjCameraFocusImageView_kdj_camera_focus_fail_id, NO_ID);
        typedArray.recycle(); // 回收这个对象的资源，使其可以被重用
    }

    public void startFocus(Point point) {
        if ((mFocusImg == NO_ID) || (mFocusSucceedImg == NO_ID) || (mFocusFailedImg == NO_ID))
            throw new IllegalStateException("focus image is null");
        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
        // The margins centre the view on the point. For example, a 100x100 view at point (300,400)
        // gets a top margin of 350 and a left margin of 250.
        layout.topMargin = (point.y - getHeight() / 2);
        layout.leftMargin = (point.x - getWidth() / 2);
        setLayoutParams(layout);
        setVisibility(VISIBLE);
        setImageResource(mFocusImg);
        startAnimation(mAnimation);
        // Clears any earlier pending hide so that an older timer cannot hide this new focus
        // indicator too soon.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 3500);
    }

    /**
     * 对焦成功
     */
    public void onFocusSuccess() {
        // Expected to follow startFocus: it swaps the image and replaces the 3500 ms hide with a
        // 1000 ms one.
        setImageResource(mFocusSucceedImg);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 1000);
    }

    /**
     * 对焦失败
     */
    public void onFocusFailed() {
        setImageResource(mFocusFailedImg);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 1000);
    }
}
