/*
 * Shows a swipeable full-screen gallery of image URLs read from the launching Intent and lets the
 * user save the image currently on screen. onCreate styles the status bar, inflates the layout and
 * calls initView, which reads "urls" or falls back to a single "url", hands the list and the
 * starting "index" to PhotoViewPager, and builds the two slide animations. The bar and both
 * animations are static and shared with displayBottom. onDestroy clears them only when the bar
 * belongs to the instance being destroyed. save asks for storage permission before downloading
 * anything.
 */
package com.ly.baselibrary.ui.photoview;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.fragment.app.FragmentActivity;

import com.ly.baselibrary.R;
import com.ly.baselibrary.entity.StringCallBack;
import com.ly.baselibrary.net.LoeHttp;
import com.ly.baselibrary.ui.AppProgress;
import com.ly.baselibrary.ui.AppToast;
import com.ly.baselibrary.util.LogUtil;
import com.ly.baselibrary.util.PermissionUtil;
import com.ly.baselibrary.util.WindowUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends FragmentActivity {

    private AppProgress progress;
    private AppToast toast;
    private PhotoViewPager photoViewPager;
    private List<String> urls;
    /**
     * Static so displayBottom can be called without an instance. It holds the bar of the most
     * recently created PhotoActivity and is null until initView runs and after that activity is
     * destroyed.
     */
    public static View viewBottom;

    /**
     * Built in initView and shared by every caller of displayBottom; both become null again when
     * the activity that owns viewBottom is destroyed.
     */
    private static Animation inAnimation;//显示
    private static Animation outAnimation;//隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtil.topBarAlpha(this);
        WindowUtil.topBarTextLight(this);
        setContentView(R.layout.photo_activity);
        initView();
    }

    private void initView() {
        progress = new AppProgress(this);
        toast = new AppToast(this);
        viewBottom = findViewById(R.id.viewBottom);
        try {
            // A failure here is ignored and leaves urls null, so the fallback below takes over.
            urls = getIntent().getStringArrayListExtra("urls");
        } catch (Exception e) {
        }
        try {
            // If no list was passed, the single "url" extra becomes a one-element list; if that
            // extra is absent too, the list holds one null entry.
            if (urls == null) {
                urls = new ArrayList<>();
                urls.add(getIntent().getStringExtra("url"));
            }
        } catch (Exception e) {
        }

        // Starting page for the pager, 0 when the extra is missing.
        int index = getIntent().getIntExtra("index", 0);

        photoViewPager = findViewById(R.id.viewPager);
        photoViewPager.init(urls, index, getSupportFragmentManager());

        // Y offsets are fractions of the bar's own height: the in animation moves from 1 (one full
        // height below its place) to 0 (resting), and the out animation does the reverse.
        inAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        inAnimation.setDuration(150);
        outAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        outAnimation.setDuration(150);
        outAnimation.setInterpolator(new AccelerateInterpolator());
        // The bar is only set to GONE after the out slide ends, so it stays visible while moving
        // away; displayBottom makes it VISIBLE again before each new slide.
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * With permission granted, downloads the URL of the page now showing; the success callback
     * receives the saved file path, shows it in a toast and has the media scanner index it.
     * Failure only hides the progress and shows an error toast.
     */
    public void save(View view) {
        PermissionUtil.request(this, PermissionUtil.Permission.STORAGE, new PermissionUtil.PermissionCallback() {
            @Override
            public void ok() {
                progress.show();
                // The pager's page index lines up with urls because PhotoViewPager's adapter was
                // built from this same list.
                int i = photoViewPager.getCurrentItem();
                LoeHttp.getFile(urls.get(i)).ok(new StringCallBack() {
                    @Override
                    public void logic(String s) {
                        progress.cancel();
                        toast.show("图片保存成功！\n位置：" + s);
                        // Registers the new file with the system media store so gallery apps can
                        // find it.
                        MediaScannerConnection.scanFile(PhotoActivity.this, new String[]{s}, null, null);
                        LogUtil.e(s);
                    }
                }).error(new StringCallBack() {
                    @Override
                    public void logic(String s) {
                        progress.cancel();
                        toast.show("图片保存失败！");
                    }
                });
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * true slides the bar in and false slides it out. clearAnimation cancels any slide still running,
     * then the bar is made visible so either animation can be seen. Exceptions are swallowed,
     * for example when no activity has set viewBottom yet.
     */
    public static void displayBottom(boolean b) {
        try {
            viewBottom.clearAnimation();
            viewBottom.setVisibility(View.VISIBLE);
            viewBottom.startAnimation(b ? inAnimation : outAnimation);
        } catch (Exception e) {
        }
    }

    /**
     * Closes the screen with the same exit transition that onBackPressed uses.
     */
    public void activityBack(View v) {
        finish();
        overridePendingTransition(R.anim.on, R.anim.scale_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.on, R.anim.scale_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another PhotoActivity may have replaced the static viewBottom since this one started;
        // the context check keeps this instance from clearing a bar that belongs to a newer
        // screen. Removing the listener and nulling the statics stops them from holding on to this
        // finished activity's views.
        if (viewBottom != null && viewBottom.getContext() == this) {
            outAnimation.setAnimationListener(null);
            viewBottom.clearAnimation();
            viewBottom = null;
            inAnimation = null;
            outAnimation = null;
        }
    }
}
