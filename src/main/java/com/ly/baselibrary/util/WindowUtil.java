/*
 * Wraps window and activity calls for the soft keyboard, the status bar look and activity
 * transition animations. The status bar methods change window flags and the system UI flags on the
 * decor view, so a later call sees what an earlier call set. topBarTextLight clears only the
 * light-status flag that topBarAlpha turns on. The transition methods use
 * overridePendingTransition, so each must follow the startActivity or finish call it animates.
 */
package com.ly.baselibrary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ly.baselibrary.R;

/**
 * 窗口：软键盘、状态栏、页面切换动画
 */
public class WindowUtil {

    /**
     * 隐藏软键盘；activity 为 null 时不做事
     */
    public static void hideSoft(Activity activity) {
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        // Even with no focused view, the decor view's window token lets the keyboard be hidden.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下；6.0 起状态栏文字为深色
     */
    public static void topBarAlpha(Activity activity) {
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the translucent flag is cleared and the
        // bar-background flag is set, and these two lines make sure of both.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN lays content out under the status bar, and LAYOUT_STABLE keeps the
        // insets steady when the bars hide or show.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        // This replaces all system UI flags on the decor view and drops any that were set before.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 状态栏文字改为浅色（深色背景页面用）
     */
    public static void topBarTextLight(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Clears only the light flag and keeps the rest, such as the layout flags that
            // topBarAlpha sets.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Sets a solid bar color; the bar-background flag must be on for the color to show.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 新页面从中心放大进入（startActivity 之后调用）
     */
    public static void transScaleIn(Activity activity) {
        // The first resource animates the entering page and the second animates the leaving one.
        activity.overridePendingTransition(R.anim.scale_in, R.anim.on);
    }

    /**
     * 页面缩小退出（finish 之后调用）
     */
    public static void transScaleOut(Activity activity) {
        activity.overridePendingTransition(R.anim.on, R.anim.scale_out);
    }

    /**
     * 淡入淡出切换
     */
    public static void transAlphaIn(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 从底部滑入
     */
    public static void transBottomIn(Activity activity) {
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.on);
    }

    /**
     * 无动画，立即切换
     */
    public static void transQuick(Activity activity) {
        // Zero for both resources turns the transition animations off.
        activity.overridePendingTransition(0, 0);
    }
}
