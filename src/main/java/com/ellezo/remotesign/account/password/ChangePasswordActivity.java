/*
 * Lets the user change their password and then sends them back to the login screen. Three
 * EditTexts share one TextWatcher that enables the submit button only when each holds at least six
 * characters. A click checks locally that the new and confirm values match, then posts the old and
 * new passwords as a JSON string through Retrofit. A successful reply (HTTP success, a body, and
 * code "0") shows a modal dialog whose OK button opens LoginActivity and closes this screen. Every
 * other outcome is reported through showErrorInfo.
 */
package com.ellezo.remotesign.account.password;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.ChangePasswordResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.login.view.LoginActivity;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;
import com.netease.nim.avchatkit.common.util.ScreenUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends BaseActivity {

    /**
     * Looked up once in initView. They must be set before initEvent attaches listeners to them.
     */
    private EditText mOldPasswordEt, mNewPasswordEt, mConfirmPasswordEt;

    private Button mChangePasswordBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // initView has to come first, because initEvent dereferences the fields it assigns.
        initView();
        initEvent();
    }

    private void initView() {
        mChangePasswordBtn = (Button)findViewById(R.id.btn_change_submit);
        mOldPasswordEt = (EditText)findViewById(R.id.et_change_old_password);
        mNewPasswordEt = (EditText)findViewById(R.id.et_change_new_password);
        mConfirmPasswordEt = (EditText)findViewById(R.id.et_change_confirm_password);
    }

    private void initEvent() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the text of whichever field was just edited, despite the variable name. A
                // field under six characters disables the button at once. Otherwise all three
                // fields are rechecked.
                String account = s.toString();
                if(account.length() >= 6) {
                    // The full recheck stops one long field from enabling the button while another
                    // field is still short.
                    ConfirmBtnStatus();
                }else {
                    mChangePasswordBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        // One watcher instance serves all three fields, so it cannot tell which field fired. It
        // only sees that field's new text.
        mOldPasswordEt.addTextChangedListener(watcher);
        mNewPasswordEt.addTextChangedListener(watcher);
        mConfirmPasswordEt.addTextChangedListener(watcher);

        mChangePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        // Sets the starting state from the current field contents. With empty fields the button
        // starts disabled.
        ConfirmBtnStatus();
        findViewById(R.id.fl_change_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Enables the button only when all three lengths are at least six. For example, lengths 8, 6
     * and 5 leave it disabled.
     */
    private void ConfirmBtnStatus() {
        boolean oldPwdCorrect = mOldPasswordEt.getText().toString().length() >= 6;
        boolean newPwdCorrect = mNewPasswordEt.getText().toString().length() >= 6;
        boolean confirmPwdCorrect = mConfirmPasswordEt.getText().toString().length() >= 6;
        mChangePasswordBtn.setEnabled(oldPwdCorrect && newPwdCorrect && confirmPwdCorrect);
    }

    private void changePassword() {
        // The button is reachable only when enabled, so the lengths are already checked here.
        // isCorrect adds the emptiness and match checks.
        if(isCorrect()) {
            JSONObject obj = new JSONObject();
            // Only the old and new values go into the payload. The confirm field is used just for
            // the local match check.
            obj.put("oldPassword", mOldPasswordEt.getText().toString());
            obj.put("newPassword", mNewPasswordEt.getText().toString());
            RequestService requestService = RetrofitHelper.getInstance().create(RequestService.class);
            // enqueue runs the call asynchronously. The result arrives in one of the two callbacks
            // below, not as a return value.
            requestService.updatePassword(obj.toJSONString()).enqueue(new Callback<ChangePasswordResult>() {
                @Override
                public void onResponse(Call<ChangePasswordResult> call, Response<ChangePasswordResult> response) {
                    ChangePasswordResult result = response.body();
                    // All three conditions must hold. The server's code is compared as the string
                    // "0", not as a number.
                    if(response.isSuccessful() && result != null && "0".equals(result.getCode())) {
                        showChangeSuccessDialog();
                    }else {
                        // Uses the server's message when a body exists, otherwise the default
                        // request-error string. An HTTP error status with no parsed body falls to
                        // the default.
                        showErrorInfo(result != null ? result.getMsg() : getResources().getString(R.string.request_error_default));
                    }
                }

                @Override
                public void onFailure(Call<ChangePasswordResult> call, Throwable t) {
                    // Reached when the request could not complete or its response could not be
                    // converted.
                    showErrorInfo(getResources().getString(R.string.request_error_default));
                }
            });

        }else {
            // Reached when the new or confirm field is empty or the two differ. No request is
            // sent.
            showErrorInfo(getResources().getString(R.string.change_password_ckeckfailed));
        }
    }

    private void showChangeSuccessDialog() {
        // Neither back nor an outside touch cancels the dialog, so its OK button is the only way
        // out.
        final Dialog mChangeSuccessDialog = new Dialog(this);
        mChangeSuccessDialog.setCanceledOnTouchOutside(false);
        mChangeSuccessDialog.setCancelable(false);
        mChangeSuccessDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mChangeSuccessDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View dialogView = View.inflate(this, R.layout.dialog_change_success, null);
        dialogView.findViewById(R.id.iv_changesuccess_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then starts LoginActivity. finish() removes this screen so back
                // does not return to it.
                mChangeSuccessDialog.dismiss();
                jump2Login();
                finish();
            }
        });
        mChangeSuccessDialog.setContentView(dialogView);
        mChangeSuccessDialog.show();
        // The window size is applied after show(): 320 dp wide by 180 dp high, converted to
        // pixels.
        WindowManager.LayoutParams params = mChangeSuccessDialog.getWindow().getAttributes();
        params.height = ScreenUtil.dip2px(180);
        params.width = ScreenUtil.dip2px(320);
        mChangeSuccessDialog.getWindow().setAttributes(params);
    }

    private void jump2Login() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Returns true only when both values are non-empty and equal. For example, "abc123" and
     * "abc124" return false.
     */
    private boolean isCorrect() {
        String mNewPassword = mNewPasswordEt.getText().toString();
        String mConfirmPassword = mConfirmPasswordEt.getText().toString();
        if (TextUtils.isEmpty(mNewPassword) || TextUtils.isEmpty(mConfirmPassword))
            return false;
        if (!mNewPassword.equals(mConfirmPassword))
            return false;
        return true;
    }

}
