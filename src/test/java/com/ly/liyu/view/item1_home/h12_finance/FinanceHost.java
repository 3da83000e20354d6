package com.ly.liyu.view.item1_home.h12_finance;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.baselibrary.model.DisplayModel;
import com.ly.liyu.view.pub.PubHost;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The financing and withdrawal modules as HomeFragment opens them, for u1 with the rights the login gives u1. */
public abstract class FinanceHost extends PubHost {

    @Before
    public void rights() {
        DisplayModel d = DisplayModel.INSTANCE;
        d.setMenuFinance(true);
        d.setMenuFinanceEdit(true);
        d.setMenuFinanceApprove(true);
        d.setMenuFinanceClose(true);
        d.setMenuFinanceInfo1(true);
        d.setMenuFinanceInfo2(true);
        d.setMenuFinanceInfo3(true);
        d.setMenuFinanceInfo4(true);
        d.setMenuFinanceSxf(true);
        d.setMenuFinanceRepayment(true);
        d.setMenuFinanceFundsDetail(true);
        d.setMenuFinanceRepaymentDetail(true);
        d.setMenuWithdraw(true);
        d.setMenuWithdrawAuthApply(true);
    }

    /** Waits until a row of the list shows the text (scrolling through it), and gives its position. */
    public static int row(RecyclerView rv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount() && at[0] < 0; i++) {
                rv.scrollToPosition(i);
                idle(50);
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
                if (h != null && visibleText(h.itemView).contains(text)) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The text the row at the position shows. */
    public static String rowText(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle(50);
        return visibleText(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Waits until the view shows the text. */
    public static void shows(View v, String text) {
        waitFor(() -> visibleText(v).contains(text));
    }
}
