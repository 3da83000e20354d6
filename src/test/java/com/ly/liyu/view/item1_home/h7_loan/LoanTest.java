/*
 * Tests the loan release screen opened from Home, using the server's loan data. Each test waits
 * for the two institution rows through list, then steps the screen with press. The first test
 * enters an amount, submits it and checks the pending status and the stored required amount. It
 * then approves the release and checks the completed status, the paid amount and the refreshed
 * rows. The second test submits with no amount and expects the refusal toast.
 */
package com.ly.liyu.view.item1_home.h7_loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.HomeHost;
import org.json.JSONObject;
import org.junit.Test;

/** Loan release: the sub-institutions' amounts, a release applied for, then approved by the auditor. */
public class LoanTest extends HomeHost {

    /**
     * Waits for both the adapter count and the attached children to reach 2, so that getChildAt(0)
     * later returns a laid-out row whose edit box can be filled.
     */
    static RecyclerView list(LoanActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == 2 && rv.getChildCount() == 2);
        return rv;
    }

    /** The floating button: a second tap within 600 ms is dropped. */
    static void press(LoanActivity a) throws InterruptedException {
        // Sleeping 700 ms first means two press calls in a row both fall outside the 600 ms
        // window, and idle(200) lets the click's work run before the caller asserts.
        Thread.sleep(700);
        a.findViewById(R.id.button).performClick();
        idle(200);
    }

    @Test
    public void aReleaseAppliedForIsApprovedAndPaid() throws Exception {
        LoanActivity a = fromHome(LoanActivity.class);
        RecyclerView rv = list(a);
        assertTrue(visibleText(rv).contains("示例汽车金融一部\n回款金额\n120000.00"));
        // The first press only switches the screen into entry mode (the button now reads the
        // confirm text); the second press, after the amount is typed, submits.
        press(a);
        assertEquals("确定", text(a, R.id.textButton));
        ((EditText) rv.getChildAt(0).findViewById(R.id.editText)).setText("50000");
        press(a);
        waitFor(() -> text(a, R.id.textStatus).equals("放款订单状态:待审批"));
        // Reads the first institution's record straight from the test server's database, to check
        // what the submission stored.
        JSONObject inst = server.db.getJSONObject("homeLoan").getJSONArray("institutions").getJSONObject(0);
        assertEquals("50000.00", inst.getString("requiredAmount"));

        assertEquals("审批", text(a, R.id.textButton));
        press(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutButton).getVisibility());
        a.findViewById(R.id.buttonOk).performClick();
        idle(100);
        confirm();
        waitFor(() -> text(a, R.id.textStatus).equals("放款订单状态:已完成"));
        // Read from the same inst object fetched before approval.
        assertEquals("250000.00", inst.getString("loanAmount"));
        // Calls list again so the assertion waits for the reloaded rows rather than reading the
        // old ones.
        assertTrue(visibleText(list(a)).contains("已放款金额\n250000.00\n可放款金额\n250000.00"));
    }

    @Test
    public void anApplicationWithoutAmountsIsRefused() throws Exception {
        LoanActivity a = fromHome(LoanActivity.class);
        list(a);
        // Nothing is typed between the two presses: the first opens entry mode, the second submits
        // empty amounts.
        press(a);
        press(a);
        waitFor(() -> "请输入放款金额".equals(lastToast()));
    }
}
