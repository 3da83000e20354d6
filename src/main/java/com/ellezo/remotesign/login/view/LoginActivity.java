/*
 * Sign-in screen. It checks that an account and a password were entered, then posts them as JSON
 * with account type 3, showing a loading dialog until the answer comes. On success it stores the
 * returned token on the shared RetrofitHelper instance and closes. Every other outcome shows an
 * error and leaves the screen open for another try.
 */
package com.ellezo.remotesign.login.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.parameter.LoginParameter;
import com.ellezo.remotesign.bean.result.LoginResult;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 签约客户登录：账号（身份证号）与密码。
 */
public class LoginActivity extends BaseActivity {

    private EditText mAccountEt;
    private EditText mPasswordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_login);
        mAccountEt = (EditText) findViewById(R.id.et_login_account);
        mPasswordEt = (EditText) findViewById(R.id.et_login_password);
        Button loginBtn = (Button) findViewById(R.id.btn_login_submit);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Only the account is trimmed. Spaces typed in the password are sent as they are.
        String account = mAccountEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString();
        // This check runs after the trim, so an account of only spaces is rejected without any
        // request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showErrorInfo("请输入账号和密码");
            return;
        }
        LoginParameter parameter = new LoginParameter();
        parameter.setAccount(account);
        parameter.setPassword(password);
        parameter.setAccountType(3);
        showLoadingDialog();
        RetrofitHelper.getInstance().createLoginRetrofit(RequestService.class).doLogin(parameter.toJson()).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                dismissLoadingDialog();
                LoginResult result = response.body();
                // All four conditions must hold. A code-"0" answer with no data still takes the
                // error branch.
                if (response.isSuccessful() && result != null && "0".equals(result.getCode()) && result.getData() != null) {
                    // The token is stored before finish, so it is already set when the next screen
                    // makes requests.
                    RetrofitHelper.getInstance().setToken(result.getData().getToken());
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // A body with a non-zero code shows the server's msg. An HTTP error with no
                    // body shows the default request-error string.
                    showErrorInfo(result != null ? result.getMsg() : getResources().getString(R.string.request_error_default));
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable t) {
                dismissLoadingDialog();
                // A network or parse failure shows the same default string as an empty response.
                showErrorInfo(getResources().getString(R.string.request_error_default));
            }
        });
    }
}
