/*
 * A title-less dialog for call errors. Its cancel button dismisses it, while its confirm button
 * has no action until a caller supplies a listener through setConfirmOnClickListener.
 */
package com.ellezo.remotesign.sign.launch.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellezo.remotesign.R;

/**
 * description:远程签约CallError提示弹框
 */
public class CallErrorDialog extends Dialog {

    private TextView mCancleTv;
    private TextView mConfirmTv;

    public CallErrorDialog(Context context) {
        super(context);
        initDialog();
    }

    public CallErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
        initDialog();
    }

    protected CallErrorDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialog();
    }

    /**
     * Every constructor runs this after super. requestWindowFeature must come before
     * setContentView or Android rejects the feature request. The transparent window background
     * leaves only what the layout itself draws visible.
     */
    private void initDialog(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null){
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_call_error);

        mCancleTv = (TextView) findViewById(R.id.tv_call_error_dialog_cancle);
        mConfirmTv = (TextView) findViewById(R.id.tv_call_error_dialog_confirm);

        //取消按钮默认点击关闭弹框
        mCancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallErrorDialog.this.dismiss();
            }
        });
    }

    /**
     * A null listener is ignored, so any listener set earlier stays in place.
     */
    public void setConfirmOnClickListener(View.OnClickListener listener){
        if (listener != null){
            mConfirmTv.setOnClickListener(listener);
        }
    }
}
