/*
 * Opens the ICBC sign list from home and finds the page fragment whose status argument is 0. It
 * taps that page's single row and checks the order and guarantee numbers passed to the bank SDK's
 * sign activity.
 */
package com.ly.liyu.view.item1_home.h10_icbcsign;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import com.ysxc.ecarloan.SignActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The ICBC e-sign list as the home screen opens it: an e-credit order signed by e-sign, handed to the bank's SDK. */
public class IcbcSignTest extends PubHost {

    @Test
    public void anUnsignedOrderOpensTheBankSign() {
        IcbcSignActivity list = fromHome(IcbcSignActivity.class);
        RecyclerView rows = null;
        // Each page fragment carries a status argument, and only the page with 0 is used; if no
        // fragment has it, rows stays null and the wait below fails.
        for (Fragment f : list.getSupportFragmentManager().getFragments())
            if (f.requireArguments().getInt("status") == 0) rows = f.requireView().findViewById(R.id.recyclerView);
        // A lambda can capture only an effectively final local, and rows is reassigned in the
        // loop, so it is copied here first.
        RecyclerView unsigned = rows;
        // The unsigned page must list exactly one order before its row is tapped.
        waitFor(() -> unsigned.getAdapter() != null && unsigned.getAdapter().getItemCount() == 1);
        tap(unsigned, 0);
        SignActivity sign = waitForActivity(SignActivity.class);
        assertEquals("EC0001", sign.getIntent().getStringExtra("orderId"));
        assertEquals("DB202306010001", sign.getIntent().getStringExtra("assureNo"));
    }
}
