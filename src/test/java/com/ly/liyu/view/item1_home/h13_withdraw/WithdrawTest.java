/*
 * Drives the reserve fund screen, where apply fills and agrees to the apply dialog. One test
 * checks the available amount shown before and after a 1500 withdrawal against the test server's
 * first organisation. It also checks the pending row, its detail and the stored status P. The
 * other test applies for 250000: it is refused with a toast, the dialog stays open and nothing new
 * is stored.
 */
package com.ly.liyu.view.item1_home.h13_withdraw;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h12_finance.FinanceHost;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The reserve fund: apply for a withdrawal, see it pending in the list and its detail; an amount above today's limit is refused. */
public class WithdrawTest extends FinanceHost {

    /**
     * Opens the apply dialog from view0, fills in the amount and reason, and agrees. The dialog is
     * returned so a caller can check it is still showing after a refusal.
     */
    static Dialog apply(WithdrawMainActivity main, String amount, String reason) {
        main.findViewById(R.id.view0).performClick();
        idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editWcAplAmt)).setText(amount);
        ((EditText) d.findViewById(R.id.editRmk)).setText(reason);
        d.findViewById(R.id.buttonAgree).performClick();
        idle(100);
        return d;
    }

    @Test
    public void aWithdrawalIsAppliedForAndShownPending() throws Exception {
        WithdrawMainActivity main = fromHome(WithdrawMainActivity.class);
        double left = server.db.getJSONArray("financeOrgs").getJSONObject(0).getDouble("withdrawalAmount");
        // The amount is shown with two decimals, so a left of 20000 would read 20000.00; after the
        // 1500 withdrawal the same field must show left − 1500 in that format.
        shows(main.findViewById(R.id.textCount1), String.format("%.02f", left));
        apply(main, "1500", "支付垫资款");
        waitFor(() -> "提现申请发送成功".equals(lastToast()));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        int at = row(list, "提现审批中");
        shows(main.findViewById(R.id.textCount1), String.format("%.02f", left - 1500));

        tap(list, at);
        WithdrawDetailActivity detail = waitForActivity(WithdrawDetailActivity.class);
        shows(detail.findViewById(R.id.fragmentContent), "支付垫资款");
        JSONArray stored = server.db.getJSONArray("withdrawals");
        // The newest stored withdrawal must carry status P while it awaits approval.
        assertEquals("P", stored.getJSONObject(stored.length() - 1).getString("status"));
    }

    @Test
    public void anAmountAboveTodaysLimitIsRefused() throws Exception {
        WithdrawMainActivity main = fromHome(WithdrawMainActivity.class);
        // Waiting for a finished withdrawal's row lets the screen load before the stored count is
        // read and the apply is tried.
        row(main.findViewById(R.id.recyclerView), "提现成功");
        int stored = server.db.getJSONArray("withdrawals").length();
        Dialog d = apply(main, "250000", "超额");
        assertEquals("提现申请金额不可超过今日可提现额", lastToast());
        assertEquals(true, d.isShowing());
        // An unchanged count shows the refusal stored nothing.
        assertEquals(stored, server.db.getJSONArray("withdrawals").length());
    }
}
