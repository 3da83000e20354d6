/*
 * Gives every screen that extends it one error dialog and one loading dialog, each built on first
 * use and reused after that. onCreate runs SpUtils.init before any subclass code that follows
 * super.onCreate, and onDestroy dismisses both dialogs before the screen goes away.
 */
package com.ellezo.remotesign.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.utils.SpUtils;

/**
 * Base of the module's screens: the error dialog and the loading dialog.
 */
public abstract class BaseActivity extends Activity {

    private Dialog mErrorDialog;
    private TextView mErrorMsgTv;
    private Dialog mLoadingDialog;
    /**
     * Set anew by every showErrorInfo call, so the latest call decides whether confirming closes
     * the screen.
     */
    private boolean finishOnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SpUtils.init(this);
    }

    public void showErrorInfo(String msg) {
        showErrorInfo(msg, false);
    }

    /**
     * Shows msg in the error dialog; with isFatal the screen can't go on, and confirming closes it.
     */
    public void showErrorInfo(String msg, boolean isFatal) {
        // Nothing is shown once the screen is closing.
        if (isFinishing()) {
            return;
        }
        if (mErrorDialog == null) {
            mErrorDialog = new Dialog(this);
            // Neither a touch outside nor the back key closes it; only the OK button does.
            mErrorDialog.setCanceledOnTouchOutside(false);
            mErrorDialog.setCancelable(false);
            mErrorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mErrorDialog.getWindow() != null) {
                mErrorDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            View view = View.inflate(this, R.layout.dialog_sigin_error, null);
            mErrorMsgTv = (TextView) view.findViewById(R.id.tv_error_dialog_msg);
            view.findViewById(R.id.tv_error_dialog_OK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorDialog.dismiss();
                    if (finishOnConfirm) {
                        finish();
                    }
                }
            });
            mErrorDialog.setContentView(view);
        }
        // For example, a fatal error is shown, then a non-fatal one before OK is pressed. The
        // dialog now shows the second text, and OK no longer closes the screen.
        finishOnConfirm = isFatal;
        // Null or empty text falls back to the default error string.
        mErrorMsgTv.setText(TextUtils.isEmpty(msg) ? getResources().getString(R.string.sign_dialog_error_default) : msg);
        mErrorDialog.show();
    }

    public void dissmissErrorDialog() {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            // A touch outside is blocked, but setCancelable is not called, so the back key can
            // still close it.
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (mLoadingDialog.getWindow() != null) {
                mLoadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            mLoadingDialog.setContentView(R.layout.dialog_loading);
        }
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that no dialog stays attached to a destroyed screen.
        dissmissErrorDialog();
        dismissLoadingDialog();
        super.onDestroy();
    }
}
