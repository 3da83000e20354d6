/*
 * Drives the Home tab in Robolectric after a sign-in. It waits for the three count fields to fill,
 * then clicks each module button and compares the next started activity against a parallel array
 * of expected classes. It also checks that the evaluation button hands the user name to the SDK's
 * Constants singleton. A second test reads what the web bridge gives a page, and expects the token
 * only on the server's own notice page.
 */
package com.ly.liyu.view.item1_home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.ly.baselibrary.model.UserModel;
import com.ly.baselibrary.net.WebActivity;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.enter.SignInTest;
import com.ly.liyu.view.item1_home.h10_icbcsign.IcbcSignActivity;
import com.ly.liyu.view.item1_home.h11_credit.CreditAddActivity;
import com.ly.liyu.view.item1_home.h12_finance.FinanceActivity;
import com.ly.liyu.view.item1_home.h13_withdraw.WithdrawMainActivity;
import com.ly.liyu.view.item1_home.h1_bigdata.BigDataActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdActivity;
import com.ly.liyu.view.item1_home.h2_found.old.FoundActivity;
import com.ly.liyu.view.item1_home.h4_income.IncomeActivity;
import com.ly.liyu.view.item1_home.h5_customer.CustomerActivity;
import com.ly.liyu.view.item1_home.h6_visit.VisitActivity;
import com.ly.liyu.view.item1_home.h7_loan.LoanActivity;
import com.ly.liyu.view.item1_home.h8_discern.DiscernActivity;
import com.ly.liyu.view.item1_home.h9_videosign.VideoSignActivity;
import com.ralrevel.common_eval_sdk.core.Constants;
import com.ralrevel.common_eval_sdk.packages.ContextProvider;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Home tab: today's counts from the server, each module opened from its button, the car-evaluation SDK set up for the user. */
public class HomeTest extends AppHost {

    @Test
    public void countsAndEachButtonOpensItsModule() throws Exception {
        // Robolectric creates a content provider only when a test sets it up, so the evaluation
        // SDK's provider is registered under this authority before the evaluation button is
        // clicked at the end.
        Robolectric.setupContentProvider(ContextProvider.Provider.class, "com.ly.liyu.kdj.contextprovider");
        MainActivity main = SignInTest.signIn("13800000001", "123456");
        // The counts arrive after sign-in, so the first one is waited on; once it reads 2, the
        // other two are asserted directly without another wait.
        waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.textCount0)).getText().toString()));
        assertEquals("2", ((TextView) main.findViewById(R.id.textCount1)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.textCount2)).getText().toString());

        // buttons and screens are parallel arrays, so the button at index i must start the
        // activity at index i, and entries must be added or removed in both together. The notice
        // button's entry is the generic WebActivity.
        int[] buttons = {R.id.buttonBigData, R.id.buttonFoundEpd, R.id.buttonFound, R.id.buttonIncome, R.id.buttonCustomer,
                R.id.buttonVisit, R.id.buttonLoan, R.id.buttonDiscern, R.id.buttonVideoSign, R.id.buttonICBCSign,
                R.id.buttonCreditManager, R.id.buttonFinanceManager, R.id.buttonWithdraw, R.id.buttonNotice};
        Class<?>[] screens = {BigDataActivity.class, EpdActivity.class, FoundActivity.class, IncomeActivity.class, CustomerActivity.class,
                VisitActivity.class, LoanActivity.class, DiscernActivity.class, VideoSignActivity.class, IcbcSignActivity.class,
                CreditAddActivity.class, FinanceActivity.class, WithdrawMainActivity.class, WebActivity.class};
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // pass sees only what its own click started; a click that starts nothing gives null and
        // fails on getComponent.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            idle(100);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // This button starts no activity that the test asserts; its effect is checked through the
        // SDK singleton, which must now hold the signed-in phone number as its user name.
        main.findViewById(R.id.buttonKdj).performClick();
        idle(100);
        assertEquals("13800000001", Constants.INSTANCE.getUserName());
    }

    @Test
    public void onlyTheServersOwnPagesGetTheUsersToken() throws Exception {
        MainActivity main = SignInTest.signIn("13800000001", "123456");
        main.findViewById(R.id.buttonNotice).performClick();
        idle(100);
        assertEquals(UserModel.INSTANCE.getToken(), new JSONObject(userInfo((WebActivity) next())).getString("Authorization"));
        main.findViewById(R.id.buttonFastAppraise).performClick(); // a partner's page
        idle(100);
        assertEquals("{}", userInfo((WebActivity) next()));
    }

    /** What the page gets from the app's bridge once the WebView starts showing it. */
    private static String userInfo(WebActivity web) {
        WebView view = web.findViewById(R.id.webView);
        // Robolectric's WebView loads nothing, so the client's onPageStarted is called by hand
        // with the shadow's last loaded URL before the bridge is asked for the user info.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        return ((WebActivity.BaseJavascript) web.getBaseJavascript()).getUserInfo();
    }
}
