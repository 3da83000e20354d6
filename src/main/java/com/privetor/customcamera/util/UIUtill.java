/*
 * Screen measurements, dp conversion and a prebuilt alert dialog for the camera screens.
 */
package com.privetor.customcamera.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.privetor.customcamera.interfaces.DialogButtonClickListener;

public class UIUtill {
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2pxInt(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 1.5 and 15 dp give
        // 22.5 + 0.5 = 23.
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * A message with a yes button, and a no button when showNo; the listener (may be null) hears
     * which was pressed.
     */
    public static AlertDialog showTextDialog(String title, String msg, String yes, String no, boolean showNo, boolean cancelable,
                                             Context context, final DialogButtonClickListener listener) {
        // With cancelable false, back and outside taps leave the dialog open, so only a button
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(cancelable)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                });
        // Without showNo there is no negative button, and onNo is never called.
        if (showNo) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNo();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        // The dialog is already showing when it is returned, so callers can keep it to dismiss it
        // themselves.
        dialog.show();
        return dialog;
    }
}
