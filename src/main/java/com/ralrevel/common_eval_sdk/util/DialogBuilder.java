/*
 * Setters store values in fields with defaults and return the builder for chaining. builder()
 * copies the texts, gravity, visibility and cancelable flag into a new Dialog, while the two
 * button listeners read the onSure and onCancel fields at click time, so setting them later still
 * takes effect. Each builder or show call makes a separate dialog.
 */
package com.ralrevel.common_eval_sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralrevel.common_eval_sdk.R;

/**
 * The SDK's message dialog: a title, a message and a cancel and a sure button. Each button runs its
 * listener, then closes the dialog.
 */
public class DialogBuilder {
    private final Context context;
    private CharSequence title = "提示";
    private CharSequence message;
    /**
     * -1 means keep the gravity the layout gives tv_msg; any other value replaces it.
     */
    private int messageGravity = -1;
    /**
     * Takes View visibility constants such as View.GONE.
     */
    private int titleVisibility = View.VISIBLE;
    private String cancelText = "取消";
    private String sureText = "确定";
    private boolean showCancelButton = true;
    /**
     * False makes the back key leave the dialog open; only the buttons close it then.
     */
    private boolean cancelable = true;
    private View.OnClickListener onSure;
    private View.OnClickListener onCancel;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public static DialogBuilder newBuilder(Context context) {
        return new DialogBuilder(context);
    }

    public DialogBuilder title(CharSequence title) {
        this.title = title;
        return this;
    }

    public DialogBuilder message(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder messageGravit(int gravity) {
        this.messageGravity = gravity;
        return this;
    }

    public DialogBuilder titleVisble(int visibility) {
        this.titleVisibility = visibility;
        return this;
    }

    public DialogBuilder cancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DialogBuilder sureText(String sureText) {
        this.sureText = sureText;
        return this;
    }

    public DialogBuilder showCancelButton(boolean show) {
        this.showCancelButton = show;
        return this;
    }

    public DialogBuilder cancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public DialogBuilder onSureClickListener(View.OnClickListener listener) {
        this.onSure = listener;
        return this;
    }

    public DialogBuilder onCancelClickListener(View.OnClickListener listener) {
        this.onCancel = listener;
        return this;
    }

    /**
     * Makes the dialog without showing it.
     */
    public Dialog builder() {
        // The style and layout come from the SDK's resources; tv_title, tv_msg, tv_cancel and
        // tv_sure must exist in that layout or the lookups below return null.
        final Dialog dialog = new Dialog(context, R.style.common_eval_sdk_Dialog);
        dialog.setContentView(R.layout.common_eval_sdk_dialog);
        dialog.setCancelable(cancelable);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(titleVisibility);
        TextView tvMsg = dialog.findViewById(R.id.tv_msg);
        tvMsg.setText(message);
        if (messageGravity != -1) {
            tvMsg.setGravity(messageGravity);
        }
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvCancel.setText(cancelText);
        // GONE rather than INVISIBLE, so the hidden cancel button takes no space.
        tvCancel.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so a listener that opens another
                // dialog does not have it stacked over this one.
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.onClick(v);
                }
            }
        });
        TextView tvSure = dialog.findViewById(R.id.tv_sure);
        tvSure.setText(sureText);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A null listener just closes the dialog.
                if (onSure != null) {
                    onSure.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds a fresh dialog on each call and returns it so the caller can dismiss it later.
     */
    public Dialog show() {
        Dialog dialog = builder();
        dialog.show();
        return dialog;
    }
}
