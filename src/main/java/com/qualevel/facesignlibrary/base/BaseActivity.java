/*
 * Abstract base for the library's screens: onCreate sets the layout from getLayoutId, then passes
 * the saved state to initData, so subclasses supply both. A touch-down within 600 ms of the last
 * accepted one is swallowed. onStart and onStop set the L log tag to the prefix plus the class
 * name, and onStop also dismisses the loading dialog.
 */
package com.qualevel.facesignlibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.widget.dialog.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "面签sdk-";

    /**
     * Static, so every subclass shares it, and a tap on one screen can block a tap on the next.
     */
    private static long lastClickTime;

    public abstract int getLayoutId();

    public abstract void initData(Bundle bundle);

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted at 1000, now 1400 gives 400, so the tap is rejected and the
        // timestamp stays at 1000. At 1700 the gap is 700, so the tap passes and becomes the new
        // reference.
        if (0 < timeD && timeD < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true keeps this down event from the window's views, so the tap never starts a
        // click.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isFastClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void showLoading() {
        LoadingDialog.show(this);
    }

    public void hideLoading() {
        LoadingDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.setTag(TAG + getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideLoading();
        L.setTag(TAG + getClass().getSimpleName());
    }

    public void onLoadingChanged(boolean isLoading) {
        showLoading();
    }
}
