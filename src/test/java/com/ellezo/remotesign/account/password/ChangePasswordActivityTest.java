package com.ellezo.remotesign.account.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.ellezo.remotesign.R;
import com.ellezo.remotesign.RemoteSignHost;
import com.ellezo.remotesign.login.view.LoginActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The sign client changes its password and signs in with the new one. */
public class ChangePasswordActivityTest extends RemoteSignHost {

    private static final String ACCOUNT = "330106199001011234";

    private static void logIn(LoginActivity login, String password) {
        ((EditText) login.findViewById(R.id.et_login_account)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_submit).performClick();
        waitFor(() -> login.isFinishing() || lastDialogText().contains("账号或密码错误"));
    }

    private static void fill(ChangePasswordActivity change, String old, String password, String confirm) {
        ((EditText) change.findViewById(R.id.et_change_old_password)).setText(old);
        ((EditText) change.findViewById(R.id.et_change_new_password)).setText(password);
        ((EditText) change.findViewById(R.id.et_change_confirm_password)).setText(confirm);
        change.findViewById(R.id.btn_change_submit).performClick();
    }

    @Test
    public void changesThePasswordTheClientSignsInWith() {
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), ACCOUNT);
        assertEquals("登录成功", lastToast());

        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fill(change, ACCOUNT, "sign2024", "sign2025");
        assertTrue(lastDialogText().contains("两次输入的新密码不一致"));
        clickInDialog("确定");
        fill(change, "wrong-old", "sign2024", "sign2024");
        waitFor(() -> lastDialogText().contains("原密码错误"));
        clickInDialog("确定");
        fill(change, ACCOUNT, "sign2024", "sign2024");
        waitFor(() -> lastDialogText().contains("密码修改成功"));
        clickInDialogId(R.id.iv_changesuccess_ok);

        LoginActivity login = screen(LoginActivity.class);
        logIn(login, ACCOUNT);
        assertTrue(lastDialogText().contains("账号或密码错误"));
        clickInDialog("确定");
        logIn(login, "sign2024");
        assertTrue(login.isFinishing());
    }
}
