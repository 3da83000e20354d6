/*
 * Drives a hosted form through each of its three search-list screens with the shared search
 * helper, then checks both the text each field shows and the id that save() writes for it. The
 * helper waits for the unfiltered list, types the search text, waits for exactly one row, taps it
 * and returns the list's result to the form's activity. A second test builds the salesman list on
 * its own and checks that a search with no match shows the empty layout.
 */
package com.ly.liyu.view.pub.form.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.fennetra.json.Json;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import com.ly.liyu.view.pub.form.FormFragment;
import org.junit.Test;

/** A form's dealer, salesman and priced-car fields open search lists on the server's records; the tapped row fills the field. */
public class SearchSelectTest extends PubHost {
    /**
     * One section with three fields: the dealer and salesman fields are required (notNull 1), and
     * the priced-car field is optional. The titles here are the keys that field() uses to find
     * each view.
     */
    static final String FORM = "[{\"title\":\"业务信息\",\"fieldData\":["
            + "{\"formType\":\"DealerButton\",\"title\":\"车商\",\"formName\":\"dealerId\",\"notNull\":1},"
            + "{\"formType\":\"SalesmanButton\",\"title\":\"业务员\",\"formName\":\"salesmanId\",\"notNull\":1},"
            + "{\"formType\":\"KDJSelect\",\"title\":\"定价车辆\",\"formName\":\"evalOrderNo\",\"notNull\":0}]}]";

    /** Opens the field's list, which shows every record at once, then searches and taps the one row found. */
    static <T extends Activity> T search(FormFragment form, String title, Class<T> cls, int all, String text) {
        // Each call needs a title from FORM, the activity class that field opens, and a search
        // text that matches exactly one of the all records.
        field(form, title).performClick();
        // Gives the click time to record the activity start before waitForActivity looks for it.
        idle(100);
        T list = waitForActivity(cls);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waiting for the full count first means that the later count of one comes from the
        // search, not from a list that is still loading.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == all);
        ((EditText) list.findViewById(R.id.editSearch)).setText(text);
        // Lets the typed search run before the row count is polled.
        idle(600);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        tap(rows, 0);
        // Delivers the tapped row's result from the list to the form's activity, which fills the
        // field.
        returnTo(form.requireActivity(), list);
        return list;
    }

    @Test
    public void dealerSalesmanAndPricedCarFillTheForm() {
        FormFragment form = hostForm(FORM);
        // The server holds 3 dealers, 2 salesmen and 2 priced cars, and each search text must
        // narrow its list to one row.
        search(form, "车商", SelectDealerActivity.class, 3, "二手车");
        search(form, "业务员", SelectSalesmanActivity.class, 2, "李");
        search(form, "定价车辆", SelectKdjActivity.class, 2, "京B");

        assertEquals("城西二手车行", ((FormView) field(form, "车商")).getText());
        assertEquals("李专员", ((FormView) field(form, "业务员")).getText());
        assertEquals("丰田 卡罗拉 2018款 1.2T 自动GL", ((FormView) field(form, "定价车辆")).getText());
        // Each field shows a name, but save() stores the record's id or number, for example "d2"
        // for 城西二手车行.
        Json saved = form.save();
        assertEquals("d2", saved.optString("dealerId"));
        assertEquals("u2", saved.optString("salesmanId"));
        assertEquals("PG20230002", saved.optString("evalOrderNo"));
    }

    @Test
    public void aSearchWithoutMatchShowsTheEmptyView() {
        // Built directly rather than through a form, so no result has to be returned.
        SelectSalesmanActivity list = org.robolectric.Robolectric.buildActivity(SelectSalesmanActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // While the list is unfiltered, each row shows the salesman's phone number.
        assertTrue(visibleText(rows).contains("13800000001"));
        ((EditText) list.findViewById(R.id.editSearch)).setText("王");
        idle(600);
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        // With zero rows, layoutDefault is the view that tells the user nothing was found.
        assertEquals(View.VISIBLE, list.findViewById(R.id.layoutDefault).getVisibility());
    }
}
