/*
 * Wraps a ProgressDialog that shows a custom inflated layout with a looping loading animation and
 * a message line. The layout is inflated once in the constructor and kept, so setMessage can
 * change its text even before the dialog is shown. show() displays the dialog and installs the
 * layout only when its animated image is not already in the window. It then starts the animation
 * on that image each time.
 */
package com.privetor.customcamera.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

/**
 * 加载对话框
 */
public class LoadingDialog {
    /**
     * The dialog is created with the library's own dialog style and stays the same for the life of
     * this wrapper.
     */
    private ProgressDialog pd_;
    // 加载动画
    private View dialog;
    private Context context_;

    /**
     * @param context
     */
    public LoadingDialog(Context context) {
        pd_ = new ProgressDialog(context, R.style.kdj_camera_dialog_style);
        context_ = context;
        initView();
    }

    private void initView() {
        dialog = LayoutInflater.from(context_)
                .inflate(R.layout.kdj_camera_load_dialog_content, null);
    }

    public void show() {
        pd_.show();
        View frameLayout = pd_.getWindow().getDecorView();
        // The lookup tells whether the custom layout is already in the dialog window, so
        // setContentView runs only when it is not.
        View imageView = frameLayout.findViewById(R.id.load_content_circle);
        if (imageView == null) {
            // This is called after pd_.show(), so the custom content replaces what the dialog
            // displays.
            pd_.setContentView(dialog);
        }
        // The animation is started on the kept inflated view, which is the one placed in the
        // dialog.
        ImageView spaceshipImage = (ImageView) dialog.findViewById(R.id.load_content_circle);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context_, R.anim.kdj_camera_assess_loading);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
    }

    public void setCancelable(boolean flag) {
        pd_.setCancelable(flag);
    }

    public void dismiss() {
        if (pd_ != null && pd_.isShowing()) {
            pd_.dismiss();
        }
    }

    public void setMessage(String text) {
        // This works on the inflated layout directly, so it can be called before or after show.
        TextView txt = (TextView) dialog.findViewById(R.id.textView1);
        txt.setText(text);
    }
    public boolean isShowing() {
       return pd_.isShowing();
    }
}
