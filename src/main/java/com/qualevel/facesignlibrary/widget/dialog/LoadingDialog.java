/*
 * A static, shared loading spinner that closes itself after about ten seconds. show creates the
 * dialog on first use and resets the counter; if the dialog is not already showing, show displays
 * it and starts CountdownTask on the handler. dismiss closes the dialog, drops it so the next show
 * builds a new one with the new context, and cancels the countdown.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.qualevel.facesignlibrary.R;

public class LoadingDialog {
    private static Dialog dialog;
    /**
     * Bound to the looper of the thread that first loads this class, which is the thread the
     * countdown runs on.
     */
    private static Handler handler = new Handler();
    private static CountdownTask task = new CountdownTask();
    private static int counter;

    public static void show(Context ctx) {
        if (dialog == null) {
            dialog = new Dialog(ctx, R.style.ProgressDialog);
            dialog.setContentView(R.layout.layout_loading);
            TextView scriptView = (TextView) dialog.findViewById(R.id.tv_scrip);
            scriptView.setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        // Resetting the counter on every call restarts the ten-second timeout, even when the
        // dialog is already showing.
        counter = 0;
        if (!dialog.isShowing()) {
            dialog.show();
            if (handler != null) {
                handler.post(task);
            }
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (handler != null) {
            handler.removeCallbacks(task);
            counter = 0;
        }
    }

    // 每秒计数一次，满10次后自动关闭对话框
    private static class CountdownTask implements Runnable {
        @Override
        public void run() {
            // The task runs once straight away and then every 1000 ms. counter reaches 10 on the
            // eleventh run, about 10 seconds after show, and dismiss is then called.
            if (counter == 10) {
                dismiss();
            } else if (handler != null) {
                handler.postDelayed(task, 1000);
                counter++;
            }
        }
    }
}
