/*
 * Drives the e-instalment credit screens under Robolectric, starting each case from the home
 * screen and moving through the list, add, update, supplement, info and web activities with the
 * CreditHost helpers. After the UI steps, each case reads the fake server's stored order with
 * order("eCredit", name) to check what the screens sent. The cases rely on orders seeded in that
 * server: a returned order to edit, an open order with an imported report, and an income order
 * that is reached by its business code. The two report cases share openReport and bridge, and
 * bridge calls the page's JavaScript interface by reflection.
 */
package com.ly.liyu.view.item1_home.h2_found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.bigkoo.pickerview.lib.WheelView;
import com.ly.baselibrary.model.UserModel;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdAddActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdApplyActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdCompleteActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity;
import com.ly.liyu.view.item1_home.h2_found.epd.EpdUpdateActivity;
import com.ly.liyu.view.item1_home.h2_found.FoundWebActivity;
import java.net.URL;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** E-instalment credit checks: add an order with its persons, update a returned one, supplement an open one. */
public class EpdTest extends CreditHost {

    @Test
    public void anOrderWithBorrowerAndGuarantorIsListedAndShown() throws Exception {
        // The list activity stays alive while the add screen runs, so its RecyclerView can be
        // checked once the add screen has finished.
        EpdActivity list = fromHome(EpdActivity.class);
        click(list.findViewById(R.id.buttonAdd));
        EpdAddActivity add = waitForActivity(EpdAddActivity.class);
        pick(add.findViewById(R.id.formProduct), 0);
        pick(add.findViewById(R.id.formSignType), 1);
        pick(add.findViewById(R.id.formBusinessType), 0);
        pick(add.findViewById(R.id.formBusinessMode), 0);
        place(add.findViewById(R.id.formLocation), "朝阳区");
        pick(add.findViewById(R.id.formLoanType), 0);

        click(add.findViewById(R.id.formLoanerData));
        EpdCompleteActivity borrower = waitForActivity(EpdCompleteActivity.class);
        person(borrower, "张三_110101199001011234_北京市朝阳区建国路1号", "北京市公安局朝阳分局_20200101_20400101", "13700000001");
        // The end date goes in as the compact 20400101 and must show in the end-date field in
        // dashed form.
        assertEquals("2040-01-01", text(borrower, R.id.formEndDate));
        // Pressing OK before the loan fields are filled must be refused with the intended-amount
        // toast, so the form validates before it returns to the add screen.
        click(borrower.findViewById(R.id.buttonOk));
        assertEquals("请输入意向贷款金额", lastToast());
        type(borrower, R.id.formBankcard, "6222000011112222");
        type(borrower, R.id.formLoan, "80000");
        type(borrower, R.id.formIntentionPrice, "120000");
        pick(borrower.findViewById(R.id.formPeriod), 1);
        confirm(add, borrower);

        // The guarantor add button sits inside the guarantor block, so it is looked up within
        // layoutDataAddGuarantor rather than on the whole screen.
        click(add.findViewById(R.id.layoutDataAddGuarantor).findViewById(R.id.buttonAdd));
        EpdCompleteActivity guarantor = waitForActivity(EpdCompleteActivity.class);
        person(guarantor, "赵六_110101198502021111_北京市东城区1号", "北京市公安局东城分局_20180301_20380301", "13700000002");
        pick(guarantor.findViewById(R.id.formLink), 2);
        confirm(add, guarantor);

        click(add.findViewById(R.id.buttonOk));
        // Waiting for the add screen to finish means the submit has been answered before the
        // server data is read.
        waitFor(add::isFinishing);
        // Persons are stored in the order they were added: index 0 is the borrower with two files,
        // and index 1 is the guarantor with customerType 2.
        JSONArray persons = order("eCredit", "张三").getJSONArray("customerInfos");
        assertEquals("赵六", persons.getJSONObject(1).getString("name"));
        assertEquals(2, persons.getJSONObject(1).getInt("customerType"));
        assertEquals(2, persons.getJSONObject(0).getJSONArray("files").length());

        RecyclerView rows = list.findViewById(R.id.recyclerView);
        tap(rows, row(rows, "张三"));
        EpdInfoActivity info = waitForActivity(EpdInfoActivity.class);
        // The info screen loads asynchronously, and the guarantor's material label appearing is
        // taken as the sign that the whole screen is filled.
        waitFor(() -> visibleText(info.getWindow().getDecorView()).contains("赵六-材料"));
        String shown = visibleText(info.getWindow().getDecorView());
        // The shown text is passed as the assertion message, so a failure prints what was on
        // screen.
        assertTrue(shown, shown.contains("新车分期A") && shown.contains("北京市 北京市 朝阳区") && shown.contains("张三"));
    }

    @Test
    public void aReturnedBorrowerIsEditedAndQueriedAgain() throws Exception {
        EpdActivity list = fromHome(EpdActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The extra view id taps the row's edit button instead of the row itself.
        tap(rows, row(rows, "李四"), R.id.buttonEdit);
        EpdUpdateActivity update = waitForActivity(EpdUpdateActivity.class);
        // Waits for the returned order to load into the form before its return reason is read.
        waitFor(() -> text(update, R.id.formLoanerData).equals("李四"));
        assertTrue(visibleText(update.getWindow().getDecorView()).contains("退回原因：借款人身份证照片不清晰，请重新上传"));
        click(update.findViewById(R.id.formLoanerData));
        EpdCompleteActivity borrower = waitForActivity(EpdCompleteActivity.class);
        type(borrower, R.id.formPhone, "13900009999");
        pick(borrower.findViewById(R.id.formPeriod), 2);
        confirm(update, borrower);
        click(update.findViewById(R.id.buttonOk));
        waitFor(update::isFinishing);
        JSONObject stored = order("eCredit", "李四").getJSONArray("customerInfos").getJSONObject(0);
        assertEquals("13900009999", stored.getString("phone"));
        // Period index 2 is stored as loan period 36, and resubmitting sets creditStatus to 1 and
        // drops the withdrawal remark.
        assertEquals("36", stored.getString("loanPeriod"));
        assertEquals(1, stored.getInt("creditStatus"));
        assertFalse(order("eCredit", "李四").has("withdrawRemark"));
    }

    @Test
    public void aSupplementAddsAGuarantorToAnOpenOrder() throws Exception {
        EpdActivity list = fromHome(EpdActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        tap(rows, row(rows, "周七"), R.id.buttonApply);
        EpdApplyActivity apply = waitForActivity(EpdApplyActivity.class);
        waitFor(() -> text(apply, R.id.formLoanerData).equals("周七"));
        // On the supplement screen the add control is layoutAdd inside the guarantor block, not
        // buttonAdd as on the add screen.
        click(apply.findViewById(R.id.layoutDataAddGuarantor).findViewById(R.id.layoutAdd));
        EpdCompleteActivity guarantor = waitForActivity(EpdCompleteActivity.class);
        person(guarantor, "钱八_110101197707073333_北京市东城区2号", "北京市公安局东城分局_20190101_20390101", "13700000003");
        pick(guarantor.findViewById(R.id.formLink), 1);
        click(guarantor.findViewById(R.id.buttonOk));
        // A supplemented guarantor needs an authorization letter, so OK is refused until one is
        // attached.
        assertEquals("请上传征信授权书", lastToast());
        // This photo becomes the guarantor's third file, which matches the count of 3 checked
        // below.
        photo(guarantor, 2, "授权书");
        confirm(apply, guarantor);
        click(apply.findViewById(R.id.buttonOk));
        waitFor(apply::isFinishing);
        JSONArray persons = order("eCredit", "周七").getJSONArray("customerInfos");
        // The open order had only its borrower, so the supplement appends the guarantor as the
        // second person.
        assertEquals(2, persons.length());
        assertEquals("钱八", persons.getJSONObject(1).getString("name"));
        assertEquals(3, persons.getJSONObject(1).getJSONArray("files").length());
    }

    @Test
    public void anImportedReportOpensAsAWebPage() throws Exception {
        FoundWebActivity web = openReport();
        // The shadow records the last URL handed to the WebView.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The report URL is built on the fake server's address and carries the customer id, the
        // order id and the user's Authorization token as query parameters.
        assertTrue(url, url.startsWith(server.url() + "/assets/h5/creditMaterial?customerId=PE3&orderId=EC0003&Authorization="));
        // Fetches the page from the fake server directly, and the \A delimiter reads the whole
        // stream as one token.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("周七 征信材料"));
        }
        // an income order hands over its business code as the id
        EpdInfoActivity byCode = org.robolectric.Robolectric.buildActivity(EpdInfoActivity.class, new android.content.Intent(
                org.robolectric.RuntimeEnvironment.getApplication(), EpdInfoActivity.class).putExtra("id", "JJ20240305002")).setup().get();
        // The borrower name appearing shows that the info screen resolved the business code to the
        // income order.
        waitFor(() -> text(byCode, R.id.formLoanerData).equals("李华"));
    }

    @Test
    public void anEndDatePickedAfterTickingLongTermIsKept() throws Exception {
        EpdActivity list = fromHome(EpdActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        tap(rows, row(rows, "李四"), R.id.buttonEdit);
        EpdUpdateActivity update = waitForActivity(EpdUpdateActivity.class);
        waitFor(() -> text(update, R.id.formLoanerData).equals("李四"));
        click(update.findViewById(R.id.formLoanerData));
        EpdCompleteActivity borrower = waitForActivity(EpdCompleteActivity.class);
        click(borrower.findViewById(R.id.checkEndDate));
        // Ticking long-term fills the far end date 9999-12-30.
        assertEquals("9999-12-30", text(borrower, R.id.formEndDate));
        click(borrower.findViewById(R.id.formEndDate));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker's wheels are found relative to its OK text: two parents up from text_ok is
        // the dialog body, whose second child holds the year, month and day wheels.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.text_ok).getParent().getParent()).getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2041 - 1900); // year, month, day
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(5);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(14);
        // Year item 141 counted from 1900 is 2041, month index 5 is June and day index 14 is the
        // 15th, so confirming must replace the long-term date with 2041-06-15.
        click(picker.findViewById(R.id.text_ok));
        assertEquals("2041-06-15", text(borrower, R.id.formEndDate));
    }

    @Test
    public void onlyTheServersReportPageGetsTheUsersToken() throws Exception {
        FoundWebActivity report = openReport();
        // The report page served by the app's own server gets the user's token from getUserInfo.
        assertEquals(UserModel.INSTANCE.getToken(), new JSONObject(bridge(report, "getUserInfo")).getString("Authorization"));
        bridge(report, "jump", "{\"url\":\"https://m.ralrevel.com/partner/jinjian\"}"); // the page opens another site's page
        // After the page navigates to another site, the new web screen's getUserInfo answers an
        // empty object instead of the token.
        assertEquals("{}", bridge(waitForActivity(FoundWebActivity.class), "getUserInfo"));
    }

    /** The imported credit report of 周七, opened from the order's info screen. */
    private FoundWebActivity openReport() throws Exception {
        EpdActivity list = fromHome(EpdActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        tap(rows, row(rows, "周七"));
        EpdInfoActivity info = waitForActivity(EpdInfoActivity.class);
        waitFor(() -> text(info, R.id.formLoanerData).equals("周七"));
        // Tapping the borrower on this order's info screen opens the imported report as a web
        // page.
        click(info.findViewById(R.id.formLoanerData));
        return waitForActivity(FoundWebActivity.class);
    }

    /** Calls the page's bridge to the app once the WebView starts showing the page. */
    private static String bridge(FoundWebActivity web, String method, String... args) throws Exception {
        WebView view = web.findViewById(R.id.webView);
        // Reports a page start to the activity's WebViewClient with the last loaded URL, as a real
        // load would, before the bridge is called.
        shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        Object js = shadowOf(view).getJavascriptInterface("baseJavascript");
        // The bridge methods take either no argument or one String, so the parameter types are
        // chosen from the argument count before the method is found and invoked by reflection.
        return (String) js.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class}).invoke(js, (Object[]) args);
    }
}
