/*
 * Checks the customer screens opened from home: the list of three seeded customers, the search,
 * the info screen and the modify form. Changes are checked against the fake server's homeCustomers
 * array, where indexes 1 and 2 hold the customers edited here. list waits for both the adapter
 * count and the laid-out children so taps hit real rows.
 */
package com.ly.liyu.view.item1_home.h5_customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.HomeHost;
import com.ly.liyu.view.pub.form.FormFragment;
import org.junit.Test;

/** Customers: the list, a search, a customer's form, and a change to it kept by the server. */
public class CustomerTest extends HomeHost {

    static RecyclerView list(CustomerActivity a) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        // Waiting on the child count as well means the three rows are laid out before row looks
        // them up.
        waitFor(() -> count(rv) == 3 && rv.getChildCount() == 3);
        return rv;
    }

    static CustomerModifyActivity modify(String name) {
        RecyclerView rv = list(fromHome(CustomerActivity.class));
        tap(rv, row(rv, name));
        CustomerInfoActivity info = waitForActivity(CustomerInfoActivity.class);
        // The info screen fills its frame asynchronously, and the name appearing shows it has
        // loaded before modify is pressed.
        waitFor(() -> visibleText(info.findViewById(R.id.frameLayout)).contains(name));
        info.findViewById(R.id.buttonModify).performClick();
        return waitForActivity(CustomerModifyActivity.class);
    }

    @Test
    public void theListShowsTheCustomersAndASearchNarrowsThem() {
        CustomerActivity a = fromHome(CustomerActivity.class);
        // A row's visible text joins its name, time and phone with line breaks.
        assertTrue(visibleText(list(a)).contains("李华\n2024-03-05 14:10:00\n13911110002"));
        a.findViewById(R.id.buttonRightImage).performClick();
        CustomerSearchActivity search = waitForActivity(CustomerSearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText("赵");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        // The search runs as the text changes and narrows the list to one customer.
        waitFor(() -> count(found) == 1 && visibleText(found).contains("13911110003"));
    }

    @Test
    public void aChangedCustomerIsKeptAndShown() throws Exception {
        CustomerActivity a = fromHome(CustomerActivity.class);
        RecyclerView rv = list(a);
        tap(rv, row(rv, "赵敏"));
        CustomerInfoActivity info = waitForActivity(CustomerInfoActivity.class);
        waitFor(() -> visibleText(info.findViewById(R.id.frameLayout)).contains("苏州市虎丘区狮山路3号"));
        info.findViewById(R.id.buttonModify).performClick();
        CustomerModifyActivity modify = waitForActivity(CustomerModifyActivity.class);
        type(form(modify), "居住地址", "苏州市吴中区东吴北路8号");
        modify.findViewById(R.id.buttonOk).performClick();
        waitFor(modify::isFinishing);
        assertEquals("修改成功", lastToast());
        // The customer edited here is stored at index 2, which now holds the new address.
        assertEquals("苏州市吴中区东吴北路8号", server.db.getJSONArray("homeCustomers").getJSONObject(2).getString("address"));
        returnTo(info, modify);
        // Back on the info screen, the reloaded details must show the new address.
        waitFor(() -> visibleText(info.findViewById(R.id.frameLayout)).contains("苏州市吴中区东吴北路8号"));
    }

    @Test
    public void aCustomerWithoutANameIsNotSent() throws Exception {
        CustomerModifyActivity modify = modify("李华");
        FormFragment form = form(modify);
        type(form, "客户姓名", "");
        modify.findViewById(R.id.buttonOk).performClick();
        idle(300);
        // An empty name is refused with a toast, and the stored name stays unchanged.
        assertEquals("请完善客户姓名", lastToast());
        assertEquals("李华", server.db.getJSONArray("homeCustomers").getJSONObject(1).getString("customerName"));
    }
}
