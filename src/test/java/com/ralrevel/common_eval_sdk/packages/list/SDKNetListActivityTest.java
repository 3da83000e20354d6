/*
 * Drives the server-backed order lists. The priced list (status 3) must hold exactly one order,
 * KDJ900002, whose row opens its detail screen. The list's search only matches within that status.
 * A second test opens the search directly with status 3 and checks that a row's copy button puts
 * the shown task number on the clipboard.
 */
package com.ralrevel.common_eval_sdk.packages.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.packages.detail.SDKNormalDetailActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The orders on the server, by status and searched; an order opens in its detail. */
public class SDKNetListActivityTest extends EvalHost {

    @Test
    public void ordersAreListedByStatusAndSearched() {
        signIn();
        SDKNetListActivity priced = Robolectric.buildActivity(SDKNetListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SDKNetListActivity.class).putExtra("status", 3)).setup().get();
        // The list loads from the server after setup. Waiting for exactly one item also shows that
        // no order of another status was listed.
        waitFor(() -> priced.getList().size() == 1);
        assertEquals("定价完成列表", ((TextView) priced.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(visibleText(priced.findViewById(R.id.recycler_view)).contains("帕萨特 2019款 330TSI 精英版"));
        // The row shows the task number after the 任务编号 label and a full-width colon. The clipboard
        // in the second test gets the bare number.
        assertTrue(visibleText(priced.findViewById(R.id.recycler_view)).contains("任务编号：P202001020002"));

        tap(priced.findViewById(R.id.recycler_view), 0, 0);
        SDKNormalDetailActivity detail = waitForActivity(SDKNormalDetailActivity.class);
        // The detail is keyed only by order_id, the same KDJ900002 that
        // SDKNormalDetailActivityTest opens directly.
        assertEquals("KDJ900002", detail.getIntent().getStringExtra("order_id"));

        // the search stays within the list's status: a priced car is found, a refused one is not
        priced.findViewById(R.id.ib_right).performClick();
        SDKNetListSearchActivity search = waitForActivity(SDKNetListSearchActivity.class);
        EditText edit = search.findViewById(R.id.edit_search);
        edit.setText("帕萨特");
        // 帕萨特 is the car of the one priced order, so the search returns exactly that order.
        waitFor(() -> search.getList().size() == 1);
        assertEquals("KDJ900002", search.getList().get(0).getOrder_id());
        // 雅阁 is the refused car named in the comment above. Within status 3 it must find nothing,
        // so the earlier single result has to be replaced by an empty list.
        edit.setText("雅阁");
        idle(1000);
        waitFor(() -> search.getList().isEmpty());
    }

    /** The copy button of a found order copies the task number the row shows, as the list's own does. */
    @Test
    public void searchResultCopiesTheTaskNumberShownOnTheRow() {
        signIn();
        // Built directly with status 3 and without the list screen. The search still needs that
        // status extra to scope its query.
        SDKNetListSearchActivity search = Robolectric.buildActivity(SDKNetListSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SDKNetListSearchActivity.class).putExtra("status", 3)).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText("帕萨特");
        waitFor(() -> search.getList().size() == 1);
        assertTrue(visibleText(search.findViewById(R.id.recycler_view)).contains("任务编号：P202001020002"));
        // The third argument names a view inside the row to tap, here the copy button. Elsewhere 0
        // taps the row itself.
        tap(search.findViewById(R.id.recycler_view), 0, R.id.button_copy);
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the number, without the label the row displays.
        assertEquals("P202001020002", clipboard.getText().toString());
    }
}
