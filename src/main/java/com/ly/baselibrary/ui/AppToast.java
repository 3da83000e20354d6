/*
 * Shows short messages as a window at the top of an activity that fades in, stays for a set time
 * and fades out. show attaches the layout to the activity's window when it is not already there,
 * sets the text and starts the fade-in, then schedules end through a DelayTask. The end fade
 * removes the window again. The isShow flag makes a message that arrives while one is visible play
 * a short pulse instead of a full fade-in.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ly.baselibrary.R;
import com.ly.baselibrary.actor.async.DelayTask;

/**
 * 以窗口方式显示的 toast
 */
public class AppToast {
    private TextView textView;
    private WindowManager.LayoutParams params;
    private Activity activity;
    private ViewGroup layout,content;
    private Animation startAnimation,centerAnimation,endAnimation;
    private boolean isShow;
    private DelayTask task;

    @SuppressLint("WrongConstant")
    public AppToast(Activity context) {
        activity = context;
        layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.app_toast, null);
        // The layout must have the content group as its first child and the TextView as that
        // group's first child; the animations run on content.
        content = (ViewGroup) layout.getChildAt(0);
        textView = (TextView) content.getChildAt(0);

        params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.FILL_PARENT;
        params.gravity = Gravity.TOP;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touchable, so taps and key input go to the activity beneath.
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layout.setVisibility(View.GONE); //初始隐藏

        startAnimation = new AlphaAnimation(0, 1); //由透明变为不透明
        startAnimation.setDuration(500);
        centerAnimation = new AlphaAnimation(0.92f, 1); //由半透明变为不透明
        centerAnimation.setDuration(500);
        endAnimation = new AlphaAnimation(1, 0); //由不透明变为透明
        endAnimation.setDuration(500);
        endAnimation.setInterpolator(new AccelerateInterpolator());
        endAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE); //动画结束后隐藏 使点击不到 
                // Detaching here lets the next show add the layout again.
                activity.getWindowManager().removeView(layout);
            }
        });
    }

    public void show(Object text){
        // The default display time is 1000 ms.
        show(text+"",1000);
    }

    public void show(Object text,int time){
        if (text == null || text.toString().isEmpty()) {
            return;
        }
        try {
            // Adding fails when the layout is still attached from an earlier message; the failure
            // is ignored and that window is reused.
            activity.getWindowManager().addView(layout,params);
        }catch (Exception e){
        }
        textView.setText(text+"");
        start();
        // The earlier task is stopped so its end does not cut the new message short.
        if (task != null){
            task.stop();
        }
        task = new DelayTask(time) {
            @Override
            public void run() {
                end();
            }
        };
        task.start();
    }

    private void start() { //开始动画
        if (!isShow){
            layout.setVisibility(View.VISIBLE);
            content.startAnimation(startAnimation);
            isShow = true;
        }else {
            //如果上次动画结束后没有消失还可能使可见的
            content.startAnimation(centerAnimation);
        }
    }

    /** 停止显示 */
    private void end(){
        content.startAnimation(endAnimation);
        // Cleared before the fade ends, so a show during the fade takes the full fade-in branch.
        isShow = false;
    }
}
