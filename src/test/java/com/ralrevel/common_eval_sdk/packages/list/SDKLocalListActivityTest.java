/*
 * Puts two drafts straight into the device's order database, opens the draft list (status 0) and
 * checks it. It then searches by VIN, reopens a draft in the add form and deletes a draft through
 * the confirm dialog. The final counts are checked on both the list screen and OrderDb, so the two
 * must agree after the delete.
 */
package com.ralrevel.common_eval_sdk.packages.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.core.Constants;
import com.ralrevel.common_eval_sdk.model.OrderBean;
import com.ralrevel.common_eval_sdk.model.OrderDb;
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The drafts kept on the device: listed, searched, opened again and deleted. */
public class SDKLocalListActivityTest extends EvalHost {

    /**
     * Stores one draft owned by the signed-in system and user, so it has to run after signIn. A
     * positive result from OrderDb.add counts as a successful insert. The out time is one hour
     * (3,600,000 ms) after now.
     */
    private static void draft(String orderId, String series, String vin) {
        OrderBean bean = new OrderBean();
        bean.setOrder_id(orderId);
        bean.setSystem_id(Constants.INSTANCE.getSystemId());
        bean.setUser_id(Constants.INSTANCE.getUserName());
        bean.setSeries_name(series);
        bean.setVin(vin);
        bean.setOut_time(System.currentTimeMillis() + 3600_000L);
        assertTrue(OrderDb.add(bean) > 0);
    }

    @Test
    public void draftsAreListedSearchedOpenedAndDeleted() {
        signIn();
        // The server time is set to now, so each seeded draft's out time lies one hour after it.
        Constants.INSTANCE.setServerTime(System.currentTimeMillis());
        draft("KDJ100001", "宝马3系", "LBVPB9104KSR00001");
        draft("KDJ100002", "帕萨特", "LSVAM4187C2100002");
        SDKLocalListActivity list = Robolectric.buildActivity(SDKLocalListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SDKLocalListActivity.class).putExtra("status", 0)).setup().get();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Lets the list load from the database before its size and rows are read.
        idle(300);
        assertEquals("草稿箱列表", ((android.widget.TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, list.getList().size());
        assertTrue(visibleText(rv).contains("宝马3系"));

        // search by VIN
        list.findViewById(R.id.ib_right).performClick();
        // The search opens as its own activity. The text C2100002 matches only the end of the
        // second draft's VIN (LSVAM4187C2100002), so exactly one result, 帕萨特, is expected.
        SDKLocalListSearchActivity search = waitForActivity(SDKLocalListSearchActivity.class);
        ((android.widget.EditText) search.findViewById(R.id.edit_search)).setText("C2100002");
        waitFor(() -> search.getList().size() == 1);
        assertTrue(visibleText(search.findViewById(R.id.recycler_view)).contains("帕萨特"));

        // a draft opens in the form again
        tap(rv, 0, 0);
        // The tap was on row 0 of the draft list itself, not the search. The draft reopens in
        // SDKAddActivity, which receives its order_id.
        SDKAddActivity add = waitForActivity(SDKAddActivity.class);
        assertTrue(add.getIntent().hasExtra("order_id"));

        // delete, after confirming
        int before = list.getList().size();
        // The row's delete button only opens a confirmation; nothing is removed until 确认 is
        // clicked in that dialog.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_delete).performClick();
        idle(300);
        clickText(dialog().getWindow().getDecorView(), "确认");
        // Both the in-memory list and the database rows with status 0, the status this list shows,
        // must drop by one. That leaves one of the two seeded drafts.
        assertEquals(before - 1, list.getList().size());
        assertEquals(1, OrderDb.select(0).size());
    }
}
