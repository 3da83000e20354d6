/*
 * Exercises sign-in through real activity chains. launchToLogin goes from the splash through the
 * agreement to the login screen, typeAndLogin fills in the fields and taps login after moving time
 * on, and signIn waits for the main screen. The tests check the user and menus a login sets, that
 * a later launch goes straight to main, the login checks' messages, a password change, and the
 * network error screen opened while offline and closed when the network returns.
 */
package com.ly.liyu.view.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import com.ly.baselibrary.model.DisplayModel;
import com.ly.baselibrary.model.UserModel;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.base.NetErrorActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Launch routing, the login chain and its checks, password change and the offline screen. */
public class SignInTest extends AppHost {

    /** From the launcher: agreement the first time, then the login screen. */
    static LoginActivity launchToLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // 800 ms of looper time lets the splash start its next screen; on a first launch that
        // screen is the agreement.
        idle(800);
        Activity protocol = next();
        assertTrue(protocol instanceof ProtocolActivity);
        protocol.findViewById(R.id.buttonOk).performClick();
        return (LoginActivity) next();
    }

    /**
     * Types and taps login. Time moves on first, as for a person: a tap within 1.2 s of the last one (by
     * the wall clock) is ignored, and an earlier location request's 5 s time-out would otherwise cut into
     * this one's.
     */
    static void typeAndLogin(LoginActivity login, String phone, String pass) throws InterruptedException {
        Thread.sleep(1300);
        idle(5000);
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editPass)).setText(pass);
        login.findViewById(R.id.buttonLogin).performClick();
        idle(100);
    }

    /** Signs in through the launcher, the agreement and the login screen. */
    public static MainActivity signIn(String phone, String pass) throws InterruptedException {
        LoginActivity login = launchToLogin();
        typeAndLogin(login, phone, pass);
        MainActivity main = waitForActivity(MainActivity.class);
        // Removes the login screen's leftover windows so that lastToast cannot mistake its toast
        // for a later screen's.
        closeWindows(login);
        return main;
    }

    @Test
    public void loginChainReachesMainWithTheUsersMenus() throws Exception {
        MainActivity main = signIn("13800000002", "654321");
        // This account signs in as u2, who may see visits but not income, and the main screen
        // shows the name the login returned.
        assertEquals("u2", UserModel.INSTANCE.getId());
        assertTrue(DisplayModel.INSTANCE.getMenuVisit());
        assertFalse(DisplayModel.INSTANCE.getMenuIncome());
        assertTrue(visibleText(main.getWindow().getDecorView()).contains("李专员"));
        // a later launch goes straight to the main screen
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(800);
        assertTrue(next() instanceof MainActivity);
    }

    @Test
    public void loginChecksShowTheirMessages() throws Exception {
        // Each case fails one check, in order: an incomplete phone number, a too-short password,
        // then a wrong password that only the server rejects.
        String[][] cases = {{"1380000", "654321", "请输入11位手机号"}, {"13800000002", "654", "密码长度为6-16位"}, {"13800000002", "000000", "账号或密码错误"}};
        for (String[] c : cases) {
            typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), c[0], c[1]);
            waitFor(() -> c[2].equals(lastToast()));
        }
        // None of the failed logins started another screen.
        assertNull(next());
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() throws Exception {
        LoginActivity login = launchToLogin();
        ((EditText) login.findViewById(R.id.editPhone)).setText("13800000001");
        // Opens the change screen from the login screen with a phone typed in; the same login
        // screen is used again after the change.
        login.findViewById(R.id.buttonModifyPass).performClick();
        idle(100);
        ModifyPassActivity modify = (ModifyPassActivity) next();
        ((FormView) modify.findViewById(R.id.formIdCard)).setText("110101199001011234");
        ((FormView) modify.findViewById(R.id.formOldPass)).setText("123456");
        ((FormView) modify.findViewById(R.id.formNewPass1)).setText("abcdef");
        ((FormView) modify.findViewById(R.id.formNewPass2)).setText("abcdef");
        modify.findViewById(R.id.buttonOk).performClick();
        idle(100);
        waitFor(() -> "修改成功".equals(lastToast()));
        // After the change, the old password is refused and the new one reaches the main screen.
        typeAndLogin(login, "13800000001", "123456");
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        typeAndLogin(login, "13800000001", "abcdef");
        waitForActivity(MainActivity.class);
    }

    @Test
    public void offlineOpensTheNetErrorScreenUntilTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the login screen starts the error screen, which is still
        // open a second later.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LoginActivity.class).setup();
        NetErrorActivity error = (NetErrorActivity) next();
        idle(1000);
        assertFalse(error.isFinishing());
        // Marking the network active and connected over Wi-Fi makes the error screen finish within
        // a second.
        shadowOf(cm).setDefaultNetworkActive(true);
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        idle(1000);
        assertTrue(error.isFinishing());
    }

    @Test
    public void aNetErrorScreenTheUserLeftNoLongerWatchesTheNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<NetErrorActivity> error = Robolectric.buildActivity(NetErrorActivity.class).setup();
        idle(1000);
        // Destroyed before the network returns, the screen no longer reacts to it, so it is still
        // unfinished after three seconds.
        error.pause().stop().destroy();
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        idle(3000);
        assertFalse(error.get().isFinishing());
    }
}
