/*
 * Tests the statistics tab for the first account: income statistics for date ranges and for a
 * chosen company, and financing statistics on the second menu page. Every change of range or
 * company is followed by shows. That helper waits until the count text, the line chart's points
 * and total, and the table's added counts all match at once. The helpers text, sum, added and
 * wheel read those values from the views. The finance test finds its page among the nested
 * fragments and checks the pie charts' centre texts and the limit texts.
 */
package com.ly.liyu.view.item3_statistics;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.ly.liyu.AppHost;
import com.ly.liyu.R;
import com.ly.liyu.view.MainActivity;
import com.ly.liyu.view.enter.SignInTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The statistics tab: income statistics for a range and a company, financing statistics for a month. */
public class StatisticsTest extends AppHost {

    /**
     * Signs in and switches to the statistics tab; idle(400) gives the tab time to start its first
     * requests.
     */
    static MainActivity openStatistics() throws Exception {
        MainActivity main = SignInTest.signIn("13800000001", "123456");
        main.findViewById(R.id.tabStatistics).performClick();
        idle(400);
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Adds the Y values of the first data set; shows compares the result with ==, which holds here
     * because the values are small whole numbers, summing exactly as floats.
     */
    static float sum(LineChart chart) {
        float total = 0;
        for (Entry e : chart.getData().getDataSetByIndex(0).getValues()) total += e.getY();
        return total;
    }

    /**
     * Searches depth first and returns the first WheelView found, or null when the tree holds
     * none.
     */
    static WheelView wheel(View v) {
        if (v instanceof WheelView) return (WheelView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            WheelView w = wheel(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** The table's added counts, row by row. */
    static String added(RecyclerView table) {
        StringBuilder out = new StringBuilder();
        // Only attached children are read, so a row scrolled out of view would be missing. With
        // rows of 4 and 2 added the result is "4 2", and trim drops the trailing space.
        for (int i = 0; i < table.getChildCount(); i++) out.append(text(table.getChildAt(i), R.id.textAdd)).append(' ');
        return out.toString().trim();
    }

    /** Waits for the three answers of a choice (counts, chart, table), so that no later one of an earlier choice overwrites them. */
    static void shows(MainActivity main, String count, int days, float total, String added) {
        LineChart chart = main.findViewById(R.id.lineChart);
        // All four conditions are checked in one waitFor, so a stale partial update can't satisfy
        // the wait.
        waitFor(() -> count.equals(text(main.getWindow().getDecorView(), R.id.textCount)) && chart.getData() != null
                && chart.getData().getDataSetByIndex(0).getEntryCount() == days && sum(chart) == total && added.equals(added(main.findViewById(R.id.recyclerView))));
    }

    @Test
    public void incomeStatisticsForARangeAndACompany() throws Exception {
        MainActivity main = openStatistics();
        // The default range gives 7 daily points summing to 6, matching the count of 6.
        shows(main, "6", 7, 6f, "4 2");
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.textPass));
        assertEquals("¥ 300000", text(main.getWindow().getDecorView(), R.id.textTotal));
        assertEquals("100%", text(main.getWindow().getDecorView(), R.id.textPassDaily));

        // today only
        main.findViewById(R.id.textDate0).performClick();
        // Today only: one point summing to 2, and the table's added counts become "2 0".
        shows(main, "2", 1, 2f, "2 0");

        // the company picker: the first institution
        main.findViewById(R.id.textDate1).performClick();
        // Goes back to the seven-day range before filtering, so the company result is compared
        // against the known baseline of 6.
        shows(main, "6", 7, 6f, "4 2");
        main.findViewById(R.id.formCompany).performClick();
        idle(100);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Waits until the wheel's max value reaches 2, so its items have loaded before index 1 is
        // selected.
        waitFor(() -> wheel(picker.getWindow().getDecorView()).getMaxValue() == 2);
        wheel(picker.getWindow().getDecorView()).setCurrentItem(1);
        picker.findViewById(R.id.text_ok).performClick();
        // With the company filter the seven-day count falls from 6 to 4 and the table shows a
        // single row.
        shows(main, "4", 7, 4f, "4");
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.textPass));
        assertEquals("示例汽车金融一部", ((com.ly.baselibrary.ui.form.FormView) main.findViewById(R.id.formCompany)).getText());
    }

    @Test
    public void financingStatisticsForAMonth() throws Exception {
        MainActivity main = openStatistics();
        // menu1 switches to the financing page; idle(400) lets its fragment attach before the
        // search.
        main.findViewById(R.id.menu1).performClick();
        idle(400);
        View page = null;
        // The finance fragment is a child of a top-level fragment, so each top-level fragment's
        // child manager is searched; the last match wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            for (Fragment c : f.getChildFragmentManager().getFragments())
                if (c instanceof StatisticsFinanceFragment) page = c.getView();
        View finance = page;
        PieChart count = finance.findViewById(R.id.pieChartCount), amount = finance.findViewById(R.id.pieChartAmount);
        // Waits on both pie charts' data and the total text, since they may arrive separately.
        waitFor(() -> "50.00".equals(count.getCenterText().toString()) && text(finance, R.id.textTotal).startsWith("总额度"));
        assertEquals("125.00", amount.getCenterText().toString());
        // The first pie entry's value must equal 50 exactly (delta 0).
        assertEquals(50f, count.getData().getDataSet().getEntryForIndex(0).getValue(), 0f);
        assertEquals("总额度：¥ 7000000", text(finance, R.id.textTotal));
        assertEquals("剩余额度：¥ 6800000", text(finance, R.id.limitAmount));
        assertEquals("数量：1", text(finance, R.id.textOverdue));
    }
}
