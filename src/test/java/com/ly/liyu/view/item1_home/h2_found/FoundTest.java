/*
 * Adds an order on the old credit system through its list, add and borrower screens, using the
 * same CreditHost helpers as the e-instalment cases. Checks that the fake server stored it under
 * oCredit with the chosen product and ID number, and that the list then shows it.
 */
package com.ly.liyu.view.item1_home.h2_found;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h2_found.old.FoundActivity;
import com.ly.liyu.view.item1_home.h2_found.old.FoundAddActivity;
import com.ly.liyu.view.item1_home.h2_found.old.FoundCompleteActivity;
import org.json.JSONObject;
import org.junit.Test;

/** Old-system credit checks: an order with its borrower is added and listed. */
public class FoundTest extends CreditHost {

    @Test
    public void anOrderIsAddedOnTheOldSystem() throws Exception {
        FoundActivity list = fromHome(FoundActivity.class);
        click(list.findViewById(R.id.buttonAdd));
        FoundAddActivity add = waitForActivity(FoundAddActivity.class);
        pick(add.findViewById(R.id.formProduct), 0);
        pick(add.findViewById(R.id.formSignType), 0);
        pick(add.findViewById(R.id.formBusinessType), 0);
        pick(add.findViewById(R.id.formBusinessMode), 1);
        place(add.findViewById(R.id.formLocation), "东城区");
        click(add.findViewById(R.id.formLoanerData));
        FoundCompleteActivity borrower = waitForActivity(FoundCompleteActivity.class);
        // Unlike the e-instalment form, no ID card issuer or dates are given here, so null is
        // passed for them.
        person(borrower, "孙九_110101198808085555", null, "13700000004");
        // The authorization letter photo is attached before the borrower is confirmed.
        photo(borrower, 1, "授权书");
        confirm(add, borrower);
        click(add.findViewById(R.id.buttonOk));
        waitFor(add::isFinishing);

        JSONObject stored = order("oCredit", "孙九");
        // Product index 0 on the old system is stored as productId pr3.
        assertEquals("pr3", stored.getString("productId"));
        assertEquals("110101198808085555", stored.getJSONArray("customerInfos").getJSONObject(0).getString("cardNo"));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The row lookup is the check that the new order is listed, and its result is not needed.
        row(rows, "孙九");
    }
}
