package com.ly.baselibrary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ly.baselibrary.R;

/**
 * A loading dialog with an optional message. Back cancels it; a touch outside does not.
 */
public class AppProgress {
    private Activity activity;
    private Dialog dialog;
    private TextView textMsg;

    public AppProgress(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.app_progress);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setCanceledOnTouchOutside(false);
        textMsg = dialog.findViewById(R.id.textMsg);
    }

    public void show() {
        show("");
    }

    public void show(String msg) {
        textMsg.setText(msg);
        textMsg.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        // A finishing activity has no window to show the dialog in.
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void cancel() {
        if (dialog.isShowing()) {
            dialog.cancel();
        }
    }
}
