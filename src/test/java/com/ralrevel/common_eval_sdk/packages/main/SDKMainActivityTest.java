/*
 * Opens the SDK home for a signed-in user and waits for the order counts to arrive. It checks the
 * four status counts, the working-hours notice and the tools area. It then follows the evaluation
 * tile to its server list, and the add-order button through the channel picker to the add screen.
 */
package com.ralrevel.common_eval_sdk.packages.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity;
import com.ralrevel.common_eval_sdk.packages.list.SDKNetListActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The SDK home, opened as InitActivity does after a passed check. */
public class SDKMainActivityTest extends EvalHost {

    @Test
    public void homeShowsTheUsersCountsAndLeadsToListsAndNewOrders() {
        signIn();
        SDKMainActivity main = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        TextView pending = main.findViewById(R.id.tv_pending_count);
        // The pending count stays hidden until the counts load, so its becoming VISIBLE marks that
        // the load is done.
        waitFor(() -> pending.getVisibility() == View.VISIBLE);
        // the seeded orders of this user: one in evaluation, one priced, one refused, one rejected
        assertEquals("1", pending.getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_eval_count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_denied_count)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_reject_count)).getText().toString());
        assertEquals("评估时间为工作日 9:00-19:00", ((TextView) main.findViewById(R.id.tv_notice)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tools).getVisibility());

        main.findViewById(R.id.fl_eval).performClick();
        // The evaluation tile must open the server list with status 1. A missing extra would read
        // as the default 0 and fail.
        assertEquals(1, waitForActivity(SDKNetListActivity.class).getIntent().getIntExtra("status", 0));

        // a new order: the channel is chosen from those the token came with
        main.findViewById(R.id.fl_add_order).performClick();
        // The add button first shows a channel picker dialog; idling lets it appear before its
        // options are clicked.
        idle(300);
        clickText(dialog().getWindow().getDecorView(), "精准评估");
        SDKAddActivity add = waitForActivity(SDKAddActivity.class);
        // The chosen channel's id 2 goes to SDKAddActivity as a string extra. Its name only has to
        // contain the label that was clicked.
        assertEquals("2", add.getIntent().getStringExtra("eval_channel_id"));
        assertTrue(add.getIntent().getStringExtra("eval_channel_name").contains("精准评估"));
    }
}
