/*
 * Covers the pre-loan big data screens opened from home: the stored queries and their search, and
 * the add form, whose pickers wait for cached regions. It also covers a query's record with its
 * report link, the check on a form without a query type, and the VIN field's keyboard. A new query
 * is checked in the test server's homePreLoans store, in the list and in its record.
 */
package com.ly.liyu.view.item1_home.h1_bigdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.baselibrary.model.CacheModel;
import com.ly.baselibrary.net.WebActivity;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.HomeHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pre-loan big data: the stored queries, a search, a new risk query, a query's record with its report. */
public class BigDataTest extends HomeHost {

    /**
     * Waits until the adapter counts at least rows items and as many children are laid out, so
     * visibleText reads rendered rows rather than an empty list.
     */
    static RecyclerView list(BigDataActivity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) >= rows && rv.getChildCount() >= rows);
        return rv;
    }

    @Test
    public void theListShowsTheQueriesAndASearchNarrowsThem() {
        BigDataActivity a = fromHome(BigDataActivity.class);
        RecyclerView rv = list(a, 2);
        // A row's text joins its fields with newlines: name, phone, then one result per platform.
        assertTrue(visibleText(rv).contains("王小明\n13911110001\n伽马通过\n百融通过"));
        a.findViewById(R.id.buttonRightImage).performClick();
        BigDataSearchActivity search = waitForActivity(BigDataSearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText("320102");
        RecyclerView found = search.findViewById(R.id.recyclerView);
        waitFor(() -> count(found) == 1 && visibleText(found).contains("李华"));
    }

    @Test
    public void aRiskQueryIsStoredAndItsRecordShown() throws Exception {
        BigDataActivity a = fromHome(BigDataActivity.class);
        RecyclerView rv = list(a, 2);
        int before = count(rv);
        a.findViewById(R.id.buttonAdd).performClick();
        BigDataAddActivity add = waitForActivity(BigDataAddActivity.class);
        waitFor(() -> !CacheModel.INSTANCE.getAllRegions().equals("[]")); // the pickers are set up once the regions are in
        idle(100);
        add.findViewById(R.id.formSearchType).performClick();
        pick(0); // 三要素
        add.findViewById(R.id.formBigdataFund).performClick();
        pick(0);
        // The fund choice is followed by confirm(), unlike the single picks before and after it.
        confirm();
        add.findViewById(R.id.formBusinessType).performClick();
        pick(0);
        type(add, R.id.formCustomerName, "陈一");
        type(add, R.id.formCertificateNumber, "110101199001011111");
        type(add, R.id.formMobile, "13900001111");
        add.findViewById(R.id.buttonOk).performClick();
        waitFor(add::isFinishing);
        assertEquals("新增成功", lastToast());

        JSONArray stored = server.db.getJSONArray("homePreLoans");
        JSONObject q = stored.getJSONObject(stored.length() - 1);
        assertEquals("陈一", q.getString("customerName"));
        // The stored platform list must be exactly the one entry p1.
        assertEquals("[\"p1\"]", q.getJSONArray("platforms").toString());
        // The list must refresh to one more row than before, holding the new customer.
        waitFor(() -> count(rv) == before + 1 && visibleText(rv).contains("陈一"));

        tap(rv, row(rv, "陈一"));
        BigDataInfoActivity info = waitForActivity(BigDataInfoActivity.class);
        // The record fills in asynchronously; the ID number appearing marks it loaded before the
        // pass result is checked.
        waitFor(() -> visibleText(info.findViewById(R.id.layoutBigDataRoot)).contains("110101199001011111"));
        assertTrue(visibleText(info.findViewById(R.id.layoutBigDataRoot)).contains("通过"));
    }

    @Test
    public void theRecordShowsEachPlatformAndOpensItsReport() {
        BigDataActivity a = fromHome(BigDataActivity.class);
        RecyclerView rv = list(a, 2);
        tap(rv, row(rv, "王小明"));
        BigDataInfoActivity info = waitForActivity(BigDataInfoActivity.class);
        // The score text marks the record as loaded, so the whole text is then read once and
        // checked for the name, a score with its result and the remark.
        waitFor(() -> visibleText(info.findViewById(R.id.layoutBigDataRoot)).contains("720分"));
        String shown = visibleText(info.findViewById(R.id.layoutBigDataRoot));
        assertTrue(shown, shown.contains("王小明") && shown.contains("86\n通过") && shown.contains("信用记录良好"));
        info.findViewById(R.id.buttonGammaInfo).performClick();
        idle(100);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // startsWith lets the report URL carry further parameters after the business id and the
        // gamma platform.
        assertTrue(web.getStringExtra("url").startsWith(server.url() + "/system/preLoan/report?businessId=PL0001&platform=gamma"));
    }

    @Test
    public void aQueryWithoutItsTypeIsNotSent() {
        BigDataActivity a = fromHome(BigDataActivity.class);
        a.findViewById(R.id.buttonAdd).performClick();
        BigDataAddActivity add = waitForActivity(BigDataAddActivity.class);
        waitFor(() -> !CacheModel.INSTANCE.getAllRegions().equals("[]"));
        add.findViewById(R.id.buttonOk).performClick();
        // With no query type the add is refused at once, so the toast is read without waiting.
        assertEquals("请选择查询类型", lastToast());
        idle(100);
        add.findViewById(R.id.formApplyCity).performClick(); // the city picker's first province and city
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        // Confirming without moving the wheels keeps the first province and city, stored as tag
        // 1101 with both names as the text.
        assertEquals("1101", ((FormView) add.findViewById(R.id.formApplyCity)).getTag());
        assertEquals("北京市 北京市", ((FormView) add.findViewById(R.id.formApplyCity)).getText());
    }

    @Test
    public void focusingAndClickingTheVinFieldShowsOneKeyboard() {
        BigDataActivity a = fromHome(BigDataActivity.class);
        a.findViewById(R.id.buttonAdd).performClick();
        BigDataAddActivity add = waitForActivity(BigDataAddActivity.class);
        waitFor(() -> !CacheModel.INSTANCE.getAllRegions().equals("[]"));
        idle(100);
        add.findViewById(R.id.formSearchType).performClick();
        pick(3); // 车辆要素: the VIN field shows
        EditText vin = (EditText) ((FormView) add.findViewById(R.id.formVin)).getTextView();
        assertTrue(vin.requestFocus());
        vin.performClick(); // within the 150 ms the keyboard takes to count as shown
        idle(200);
        ViewGroup content = add.findViewById(android.R.id.content);
        // android.R.id.content holds the screen plus any keyboard view added to it, so exactly two
        // children means the focus and the click did not each add a keyboard.
        assertEquals(2, content.getChildCount()); // the screen and one keyboard
    }
}
