/*
 * Static helpers that build AlertDialogs. Each show overload ends in showDouble with 取消 and 确定 as
 * the buttons, and 提示 as the title when none is given, so every two-button result arrives through
 * UIDialog.CallBack. The entity CallBack overloads adapt its single run into that interface with
 * an empty cancel. showSingle is built on its own: one button, and it cannot be cancelled.
 */
package com.ly.baselibrary.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirm dialogs. A CallBack runs only on OK; a UIDialog.CallBack hears both buttons.
 */
public class UIDialog {

    public interface CallBack {
        void ok();

        void cancel();
    }

    public static void show(Context context, String msg, com.ly.baselibrary.entity.CallBack callBack) {
        // Forwards with 提示 as the title.
        show(context, "提示", msg, callBack);
    }

    public static void show(Context context, String title, String msg, final com.ly.baselibrary.entity.CallBack callBack) {
        // The empty cancel means the cancel button and back just close the dialog.
        showDouble(context, title, msg, "取消", "确定", new CallBack() {
            @Override
            public void ok() {
                callBack.run();
            }

            @Override
            public void cancel() {
            }
        });
    }

    /**
     * Same title and button texts, but this caller also hears cancel.
     */
    public static void show(Context context, String msg, CallBack callBack) {
        showDouble(context, "提示", msg, "取消", "确定", callBack);
    }

    /**
     * Only an OK button.
     */
    public static void showSingle(Context context, String msg, final com.ly.baselibrary.entity.CallBack callBack) {
        // Not cancellable, so back does not close it and the OK button, which runs callBack, is
        // the only way out.
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.run();
                    }
                })
                .show();
    }

    /**
     * Back counts as cancel.
     */
    public static void showDouble(Context context, String title, String msg, String cancelText, String okText, final CallBack callBack) {
        // Back cancels the dialog and reaches onCancel, while a button click dismisses it without
        // cancelling, so callBack.cancel runs once whichever way the user declines.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.cancel();
                    }
                })
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callBack.ok();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callBack.cancel();
                    }
                })
                .show();
    }
}
