/*
 * Exercises the financing module with helpers that reach form fields by their visible titles, set
 * wheel pickers and open the title bar's popup menu. One test walks the add wizard from customer
 * choice through the order form. It checks the derived down payment and loan amounts, submits, and
 * finds the order pending in the list and in the server store. The other records a payback and
 * finds it in the settled order's repayment details.
 */
package com.ly.liyu.view.item1_home.h12_finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h12_finance.add.FinanceAddActivity;
import com.ly.liyu.view.item1_home.h12_finance.add.SelectFinanceCustomerActivity;
import com.ly.liyu.view.item1_home.h12_finance.info.FinanceInfoActivity;
import com.ly.liyu.view.item1_home.h12_finance.info.FinancePaybackActivity;
import com.ly.liyu.view.pub.form.FormFragment;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Financing orders: one made through the add wizard is found in the list; a payback is recorded and shown in the repayment details. */
public class FinanceTest extends FinanceHost {

    /**
     * The fields may not exist yet when the fragment is first reached, so this waits for the title
     * to show before finding the field by it and setting its text.
     */
    static void type(FormFragment form, String title, String text) {
        waitFor(() -> form.getView() != null && visibleText(form.requireView()).contains(title));
        ((FormView) field(form, title)).getTextView().setText(text);
    }

    /**
     * Returns null where field throws because the title is not shown, so waitFor can poll for a
     * field to appear or to be replaced.
     */
    static View shown(FormFragment form, String title) {
        try {
            return field(form, title);
        } catch (AssertionError | IllegalStateException e) {
            return null;
        }
    }

    static String text(FormFragment form, String title) {
        return ((FormView) field(form, title)).getText();
    }

    /** Picks an option of a select field on its wheel. */
    static void choose(FormFragment form, String title, int index) {
        // Clicking the field opens a wheel picker dialog; the wheel is set directly to index and
        // the dialog's OK confirms it, with 0 being the first option.
        field(form, title).performClick();
        idle(200);
        Dialog picker = ShadowDialog.getLatestDialog();
        wheel(picker.getWindow().getDecorView()).setCurrentItem(index);
        picker.findViewById(R.id.text_ok).performClick();
        idle(100);
    }

    /**
     * Depth-first search returning the first WheelView under v, or null when there is none.
     */
    static WheelView wheel(View v) {
        if (v instanceof WheelView) return (WheelView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WheelView w = wheel(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Opens the title bar's menu (it opens on touch-down) and picks an entry in its popup window. */
    static void menu(Activity a, String entry) throws Exception {
        // The arrow reacts to touch-down, not click, so a synthetic ACTION_DOWN is dispatched with
        // the same down and event time.
        long t = SystemClock.uptimeMillis();
        a.findViewById(R.id.imageArrow).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(100);
        // A popup window has its own root outside the activity's view tree, so every window root
        // is listed through WindowManagerGlobal by reflection and searched for the entry text.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (String name : (String[]) global.getClass().getMethod("getViewRootNames").invoke(global)) {
            View root = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, name);
            java.util.ArrayList<View> hits = new java.util.ArrayList<>();
            root.findViewsWithText(hits, entry, View.FIND_VIEWS_WITH_TEXT);
            // The activity's own decor view is skipped, so the same text on the screen itself is
            // not mistaken for the menu entry; the first hit in any other root is clicked.
            if (!hits.isEmpty() && root != a.getWindow().getDecorView()) {
                hits.get(0).performClick();
                return;
            }
        }
        // Reached when no popup root shows the text, for instance if the touch did not open the
        // menu.
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void anOrderMadeThroughTheWizardIsFoundInTheList() throws Exception {
        FinanceActivity a = fromHome(FinanceActivity.class);
        a.findViewById(R.id.buttonAdd).performClick();
        SelectFinanceCustomerActivity select = waitForActivity(SelectFinanceCustomerActivity.class);
        RecyclerView customers = select.findViewById(R.id.recyclerView);
        tap(customers, row(customers, "李四"));
        FinanceAddActivity add = waitForActivity(FinanceAddActivity.class);

        FormFragment customer = add.getFragment0();
        type(customer, "客户姓名", "李四");
        type(customer, "证件号码", "320102198805052345");
        type(customer, "手机号", "13900001111");
        FormFragment order = add.getFragment1();
        waitFor(() -> shown(order, "车价") != null);
        // The first price field is kept so that the wait after Next can tell the form was rebuilt,
        // and not merely still on screen.
        View first = shown(order, "车价");
        add.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> shown(order, "车价") != null && shown(order, "车价") != first); // built again with the payee's limits
        type(order, "车价", "200000");
        choose(order, "业务类型", 1);
        type(order, "首付比例(%)", "30");
        // Derived values: a car price of 200000 at 30 percent gives 200000 × 0.30 = 60000 down,
        // and 200000 − 60000 = 140000 as the loan amount.
        assertEquals("60000", text(order, "首付金额"));
        assertEquals("140000", text(order, "贷款额"));
        type(order, "送银行贷款额", "150000");
        type(order, "申请垫资金额", "100000");
        choose(order, "申请期数", 0);
        // The monthly payment fills in after a term is chosen; waiting for it keeps Next from
        // running ahead of that calculation.
        waitFor(() -> !text(order, "月供").isEmpty());
        add.findViewById(R.id.buttonNext).performClick();
        // The button shows the submit label only on the last step, which this Next reaches; the
        // following tap submits.
        waitFor(() -> "提交".equals(((Button) add.findViewById(R.id.buttonNext)).getText().toString()));
        add.findViewById(R.id.buttonNext).performClick();
        waitFor(add::isFinishing);
        assertEquals("提交成功", lastToast());

        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertTrue(rowText(list, row(list, "李四")).contains("审批中"));
        JSONArray orders = server.db.getJSONArray("financeOrders");
        JSONObject stored = orders.getJSONObject(orders.length() - 1);
        // The stored order must have status 1 and advance type 02 from the business type at index
        // 1. Its loanAmount must be the requested advance of 100000, not the 140000 loan amount.
        assertEquals(1, stored.getInt("orderStatus"));
        assertEquals("02", stored.getJSONObject("orderInfo").getString("orderTypeAdvance"));
        assertEquals(100000, stored.getDouble("loanAmount"), 0);
    }

    @Test
    public void aPaybackIsRecordedAndShownInTheRepaymentDetails() throws Exception {
        FinanceActivity a = fromHome(FinanceActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        tap(list, row(list, "赵六"));
        FinanceInfoActivity info = waitForActivity(FinanceInfoActivity.class);
        // Paying back finishes the detail screen and shows a success toast.
        info.findViewById(R.id.buttonPayBack).performClick();
        waitFor(info::isFinishing);
        assertEquals("还款成功", lastToast());

        Thread.sleep(1300); // a second tap on the list within 1.2 s is dropped
        // This time the row is found by its settled status text, which the order just paid back is
        // expected to show.
        tap(list, row(list, "已结清"));
        FinanceInfoActivity settled = waitForActivity(FinanceInfoActivity.class);
        menu(settled, "还款信息");
        FinancePaybackActivity payback = waitForActivity(FinancePaybackActivity.class);
        // Both the success status and the amount 80000 must appear in the repayment details.
        shows(payback.findViewById(R.id.fragmentContent), "还款成功");
        shows(payback.findViewById(R.id.fragmentContent), "80000");
    }
}
