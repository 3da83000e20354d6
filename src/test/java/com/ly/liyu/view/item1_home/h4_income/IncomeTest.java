/*
 * Exercises income orders through the screens the home menu opens: the three-step add wizard, the
 * supplement screen, approval, row locking and closing, and material pictures. Before each case
 * every income menu flag is switched on. Each case then acts on the UI and reads the fake server's
 * incomeOrders array through order(id). The helpers rows, tile, reason, openWizard, type and next
 * wrap the waits that the asynchronous screens need. The cases rely on seeded orders io-s1, io-a1
 * and io-d1, and on the wizard saving a new order as io1.
 */
package com.ly.liyu.view.item1_home.h4_income;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.baselibrary.model.DisplayModel;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h4_income.add.IncomeAddActivity;
import com.ly.liyu.view.item1_home.h4_income.add.IncomeApplyActivity;
import com.ly.liyu.view.item1_home.h4_income.add.SelectIncomeCustomerActivity;
import com.ly.liyu.view.item1_home.h4_income.info.IncomeInfoActivity;
import com.ly.liyu.view.pub.PubHost;
import com.ly.liyu.view.pub.form.FormFragment;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Income orders, opened as the home screen opens them: a new order through its three steps, supplement, approval, lock and close. */
public class IncomeTest extends PubHost {

    /** The income menu of user u1, as the sign-in leaves it. */
    @Before
    public void incomeMenu() {
        // All eight income menu flags are set before each case, so every income screen and action
        // that the cases tap is switched on.
        DisplayModel.INSTANCE.setMenuIncome(true);
        DisplayModel.INSTANCE.setMenuIncomeEdit(true);
        DisplayModel.INSTANCE.setMenuIncomeClose(true);
        DisplayModel.INSTANCE.setMenuIncomeApprove(true);
        DisplayModel.INSTANCE.setMenuIncomeInfo1(true);
        DisplayModel.INSTANCE.setMenuIncomeInfo2(true);
        DisplayModel.INSTANCE.setMenuIncomeInfo3(true);
        DisplayModel.INSTANCE.setMenuIncomeInfo4(true);
    }

    /** The order as the server keeps it (null: not stored). */
    static JSONObject order(String id) {
        try {
            // Searches incomeOrders linearly by id and returns the stored object, and any JSON
            // exception is rethrown unchecked so callers need no throws clause.
            for (int i = 0; i < server.db.getJSONArray("incomeOrders").length(); i++)
                if (server.db.getJSONArray("incomeOrders").getJSONObject(i).getString("id").equals(id)) return server.db.getJSONArray("incomeOrders").getJSONObject(i);
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Waits until the list has an adapter with at least one row, then idles 300 ms so the rows are
     * laid out before a tap.
     */
    static RecyclerView rows(View root) {
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        idle(300);
        return rv;
    }

    /** The list of a tile of the income screen (0 draft, 1 approving, 2 returned/supplement). */
    static Activity tile(int id) {
        // The tile id picks the status list that opens, and the cases pass R.id.view1 for
        // approving and R.id.view2 for returned.
        IncomeActivity home = fromHome(IncomeActivity.class);
        home.findViewById(id).performClick();
        return waitForActivity(IncomeListActivity.class);
    }

    /** Types the reason into the reason dialog once it shows, and confirms. */
    static void reason(String text) {
        // The dialog shows asynchronously, so the wait checks both that a dialog exists and that
        // it carries the feedback field.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.editFeedbackMsg) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editFeedbackMsg)).setText(text);
        d.findViewById(R.id.buttonOk).performClick();
    }

    /** New order: the add button, then the first credit customer. */
    static IncomeAddActivity openWizard() {
        IncomeActivity home = fromHome(IncomeActivity.class);
        home.findViewById(R.id.buttonAdd).performClick();
        SelectIncomeCustomerActivity select = waitForActivity(SelectIncomeCustomerActivity.class);
        // Row 0 is the first customer in the selection list.
        tap(rows(select.getWindow().getDecorView()), 0);
        IncomeAddActivity add = waitForActivity(IncomeAddActivity.class);
        // The residence-address label appearing in fragment0 means the first step's fields are
        // built.
        waitFor(() -> add.fragment0.getView() != null && visibleText(add.fragment0.requireView()).contains("居住地址"));
        return add;
    }

    static void type(FormFragment form, String title, String text) {
        ((FormView) field(form, title)).getTextView().setText(text);
    }

    /**
     * As the checks after each call show, pressing next saves the step to the server before the
     * pager moves, so waiting for the target page makes those checks safe.
     */
    static void next(IncomeAddActivity add, int page) {
        MySimpleViewPager pager = add.findViewById(R.id.viewPager);
        add.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> pager.getCurrentItem() == page);
    }

    @Test
    public void aNewOrderIsSavedStepByStepAndThenWaitsForApproval() throws Exception {
        IncomeAddActivity add = openWizard();
        assertTrue(visibleText(add.fragment0.requireView()).contains("王小明"));
        type(add.fragment0, "居住地址", "南京市鼓楼区示例路8号");
        next(add, 1);
        // The first step's save creates order io1 on the server with the typed address.
        assertEquals("南京市鼓楼区示例路8号", order("io1").getJSONObject("customerData").getString("liveAddress"));

        waitFor(() -> visibleText(add.fragment1.requireView()).contains("车价"));
        String fields = visibleText(add.fragment1.requireView());
        assertTrue(fields, fields.contains("购车日期") && fields.contains("上牌地区") && fields.contains("合作车商") && fields.contains("业务员") && fields.contains("购车发票"));
        type(add.fragment1, "车价(元)", "100000");
        idle(2100); // the default down-payment ratio of the product
        // A price of 100000 with the default ratio of 30 gives a down payment of 30000 and an
        // instalment of 70000, and the ".00" is stripped because the amount fields show two
        // decimals.
        assertEquals("30", ((FormView) field(add.fragment1, "首付比例(%)")).getText());
        assertEquals("30000", ((FormView) field(add.fragment1, "首付金额(元)")).getText().replace(".00", ""));
        assertEquals("70000", ((FormView) field(add.fragment1, "分期金额(元)")).getText().replace(".00", ""));
        next(add, 2);
        assertEquals(70000, order("io1").getJSONObject("orderData").getDouble("instalmentAmount"), 0.01);

        waitFor(() -> visibleText(add.getWindow().getDecorView()).contains("身份资料"));
        // On the last step next submits, and since no page change follows, the case waits for the
        // success toast instead of a page index.
        add.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> "提交成功".equals(lastToast()));
        // The activity finishes after the toast, so a short idle lets that happen before it is
        // checked.
        idle(600);
        assertTrue(add.isFinishing());
        // checkStatus 1 is what the approving list shows as 审批中.
        assertEquals(1, order("io1").getInt("checkStatus"));

        Activity list = tile(R.id.view1);
        String shown = visibleText(rows(list.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("王小明") && shown.contains("审批中"));
    }

    @Test
    public void theWizardStopsAtAnEmptyRequiredField() throws Exception {
        IncomeAddActivity add = openWizard();
        add.findViewById(R.id.buttonNext).performClick();
        idle(300);
        assertEquals("请完善居住地址", lastToast());
        // Validation stops before the save, so the pager stays on page 0 and no order is stored.
        assertEquals(0, ((MySimpleViewPager) add.findViewById(R.id.viewPager)).getCurrentItem());
        assertNull(order("io1"));
    }

    @Test
    public void aSupplementSendsTheUploadedMaterial() throws Exception {
        Activity list = tile(R.id.view2);
        tap(rows(list.getWindow().getDecorView()), 0, R.id.buttonEdit);
        IncomeApplyActivity apply = waitForActivity(IncomeApplyActivity.class);
        waitFor(() -> visibleText(apply.getWindow().getDecorView()).contains("收入证明"));
        assertTrue(visibleText(apply.getWindow().getDecorView()).contains("请补充收入证明"));

        // In the first material row inside layoutContent, child 0 is the label and child 1 is the
        // picture grid.
        RecyclerView grid = (RecyclerView) ((ViewGroup) ((ViewGroup) apply.findViewById(R.id.layoutContent)).getChildAt(0)).getChildAt(1);
        tap(grid, 0);
        galleryPick(apply, "income");
        // Tapping the add tile and answering the gallery with a picture grows the grid from one
        // item to two: the picture and the add tile.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        apply.findViewById(R.id.buttonOk).performClick();
        waitFor(() -> "提交成功".equals(lastToast()));
        JSONObject o = order("io-s1");
        assertEquals(1, o.getInt("checkStatus"));
        // The supplied material lists the single uploaded picture, and the order goes back to
        // checkStatus 1.
        assertEquals(1, o.getJSONArray("supplied").getJSONObject(0).getJSONArray("accessories").length());
    }

    @Test
    public void anApproverPassesTheOrderWithARemark() throws Exception {
        RecyclerView rv = rows(tile(R.id.view1).getWindow().getDecorView());
        tap(rv, rv.getAdapter().getItemCount() - 1); // newest first: the seeded order of 李华 is the oldest
        IncomeInfoActivity info = waitForActivity(IncomeInfoActivity.class);
        // The log entry appearing means the info screen has loaded before the approval panel is
        // checked.
        waitFor(() -> visibleText(info.getWindow().getDecorView()).contains("提交进件"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.viewApprove).getVisibility());

        info.findViewById(R.id.buttonPass).performClick();
        reason("资料齐全");
        waitFor(() -> "审批成功".equals(lastToast()));
        JSONObject o = order("io-a1");
        // Passing sets checkStatus 8 and adds a log entry at index 1, after the submission entry,
        // that holds the typed remark.
        assertEquals(8, o.getInt("checkStatus"));
        JSONObject log = o.getJSONArray("orderLog").getJSONObject(1);
        assertEquals("审批通过", log.getString("execResultDesc"));
        assertEquals("资料齐全", log.getString("remark"));
    }

    @Test
    public void aRowIsLockedForEditingUnlockedAndClosed() throws Exception {
        IncomeActivity home = fromHome(IncomeActivity.class);
        RecyclerView rv = rows(home.getWindow().getDecorView());
        waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.textCount0)).getText().toString())); // the counts come from another answer
        int row = rv.getAdapter().getItemCount() - 1; // newest first: the seeded draft of 王小明 is the oldest
        tap(rv, row, R.id.buttonEdit);
        // The lock must already be stored once the edit intent is queued, as the next assertion
        // checks.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(order("io-d1").has("lockUser"));
        // getNextStartedActivity consumes the queued intent, so it is read once here.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IncomeAddActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isModify", false));
        // A locked row shows its lock button, which the case then uses to unlock the row.
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.buttonIsLock).getVisibility());

        tap(rv, row, R.id.buttonIsLock);
        waitFor(() -> "解锁成功".equals(lastToast()));
        assertFalse(order("io-d1").has("lockUser"));

        tap(rv, row, R.id.buttonOrderClose);
        reason("客户放弃贷款");
        waitFor(() -> "终止成功".equals(lastToast()));
        // Closing stores checkStatus 9, and the row text then changes to 已终止.
        assertEquals(9, order("io-d1").getInt("checkStatus"));
        waitFor(() -> visibleText(rv).contains("已终止"));
    }

    @Test
    public void deletingTheOnlyPictureOfAOnePictureMaterialLeavesTheAddTile() throws Exception {
        RecyclerView grid = uploadedIdFront();
        tap(grid, 0, R.id.buttonDelete);
        // Deleting the only picture leaves just the add tile: one child without a delete button.
        waitFor(() -> grid.getChildCount() == 1 && !grid.getChildAt(0).findViewById(R.id.buttonDelete).isShown());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aReboundMaterialRowDeletesAPictureOnce() throws Exception {
        RecyclerView grid = uploadedIdFront();
        ((RecyclerView) grid.getParent().getParent()).getAdapter().notifyDataSetChanged(); // the material rows are bound again
        // After the rebind, the same grid is expected to show the uploaded picture again with its
        // delete button.
        idle(300);
        assertTrue(grid.getChildAt(0).findViewById(R.id.buttonDelete).isShown());
        tap(grid, 0, R.id.buttonDelete);
        waitFor(() -> grid.getChildCount() == 1 && !grid.getChildAt(0).findViewById(R.id.buttonDelete).isShown());
        Thread.sleep(500); // a second delete of the same picture would be answered by now
        idle(100);
        // A delete sent twice would be answered with the file-not-found toast, so that toast must
        // not be the last one.
        assertNotEquals("文件不存在", lastToast());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** The grid of the one-picture 身份证正面 material on the wizard's upload step, holding one uploaded picture. */
    private RecyclerView uploadedIdFront() throws Exception {
        IncomeAddActivity add = openWizard();
        // the third step as the wizard shows it after the first two (saving them would leave a draft the other cases count)
        ((MySimpleViewPager) add.findViewById(R.id.viewPager)).select(2);
        waitFor(() -> visibleText(add.getWindow().getDecorView()).contains("身份证正面"));
        ArrayList<View> label = new ArrayList<>();
        add.getWindow().getDecorView().findViewsWithText(label, "身份证正面", View.FIND_VIEWS_WITH_TEXT);
        // The label's parent row holds the picture grid as its second child.
        RecyclerView grid = (RecyclerView) ((ViewGroup) label.get(0).getParent()).getChildAt(1); // the seed allows it one picture
        tap(grid, 0);
        galleryPick(add, "idFront");
        // The material allows one picture, so after the upload the grid still has one child: the
        // picture with its delete button instead of the add tile.
        waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.buttonDelete).isShown());
        return grid;
    }
}
