/*
 * Wraps a plain Dialog built from a layout in the constructor; the caller shows it, updates title
 * and progress while work runs, then calls cancel to close it. It keeps the view references from
 * the layout, so updates need no lookups.
 */
package com.ly.baselibrary.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ly.baselibrary.R;

/**
 * A download progress dialog: title, bar and percentage. It cannot be cancelled by the user.
 */
public class ProgressHorizontalDialog {
    private Dialog dialog;
    private TextView textTitle;
    private TextView textPercent;
    private ProgressBar progressBar;

    public ProgressHorizontalDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_horizontal_dialog);
        // Transparent window background, so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Back and outside touches do not close it; only cancel does.
        dialog.setCancelable(false);
        textTitle = dialog.findViewById(R.id.textTitle);
        textPercent = dialog.findViewById(R.id.textPercent);
        progressBar = dialog.findViewById(R.id.progressBar);
    }

    public void show() {
        dialog.show();
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    /**
     * An unknown total (0 or less) shows no percentage.
     */
    public void setProgress(long totalSize, long progress) {
        if (totalSize > 0) {
            // Multiplies before dividing so integer division keeps the percentage: 512 of 2048
            // gives 51200 / 2048 = 25.
            int percent = (int) (progress * 100 / totalSize);
            progressBar.setProgress(percent);
            textPercent.setText(percent + "%");
        }
    }

    public void cancel() {
        dialog.cancel();
    }
}
