/*
 * Covers the new-order form. `open()` signs in, builds the add screen for channel "1", and waits
 * until the form is visible and the cities and brands are stored. The first test fills car type,
 * car, city, VIN, mileage and price, then checks the order stored on the server and the one local
 * draft in `OrderDb`. The second types a VIN with a wrong check digit and takes the corrected one
 * from the suggestion popup.
 */
package com.ralrevel.common_eval_sdk.packages.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.component.select_car.SelectCarActivity;
import com.ralrevel.common_eval_sdk.component.select_city.SelectCityActivity;
import com.ralrevel.common_eval_sdk.model.OrderBean;
import com.ralrevel.common_eval_sdk.model.OrderDb;
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicActivity;
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A new evaluation order: the form with its car and city pickers, created on the server and kept as a local draft. */
public class SDKAddActivityTest extends EvalHost {

    private SDKAddActivity open() {
        signIn();
        // The channel id and name travel as extras, as the form reads them on creation.
        SDKAddActivity add = Robolectric.buildActivity(SDKAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), SDKAddActivity.class)
                .putExtra("eval_channel_id", "1").putExtra("eval_channel_name", "快定价")).setup().get();
        // the form shows with its config; the cities and brands are kept once loaded
        waitFor(() -> add.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE
                && optionsKept());
        return add;
    }

    private static CommonEvalSdkFormView form(SDKAddActivity add, int id) {
        return add.findViewById(id);
    }

    @Test
    public void newOrderIsCreatedOnTheServerAndKeptAsDraft() throws Exception {
        SDKAddActivity add = open();
        // The car type form opens a dialog, and its option is clicked by its text.
        form(add, R.id.form_car_type).performClick();
        idle(300);
        clickText(dialog().getWindow().getDecorView(), "乘用车");

        // brand and series from the car picker (hot brands head the list: 0 hot, 1 "A", 2 奥迪, 3 "B", 4 宝马)
        form(add, R.id.form_car).performClick();
        SelectCarActivity car = waitForActivity(SelectCarActivity.class);
        tap(car.findViewById(R.id.recyclerBrand), 4, 0);
        // The series list must hold its three rows before the second can be tapped.
        waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) car.findViewById(R.id.recyclerSeries)).getAdapter().getItemCount() == 3);
        tap(car.findViewById(R.id.recyclerSeries), 1, 0); // 0 is the maker's title, 1 宝马3系
        // The picker's result is handed back to the form, which then shows the chosen series.
        returnTo(add, car);
        assertEquals("宝马3系", form(add, R.id.form_car).getText());

        // the city (0 the header, 1 "B", 2 北京, 3 "G", 4 广州, 5 "H", 6 杭州, 7 "S", 8 上海)
        form(add, R.id.form_city).performClick();
        SelectCityActivity city = waitForActivity(SelectCityActivity.class);
        tap(city.findViewById(R.id.recyclerView), 8, 0);
        returnTo(add, city);
        assertEquals("上海", form(add, R.id.form_city).getText());

        // `vin` computes the check digit at index 8 from the other 16 characters, giving a VIN the
        // form accepts.
        String vin = vin("LBVPB910", "KSR12345");
        ((EditText) form(add, R.id.form_vin).getTextView()).setText(vin);
        form(add, R.id.form_mile).setText("3.5");
        form(add, R.id.form_price).setText("26");
        // Creating the order sends the form to the server; the success toast comes later, so the
        // test waits for it.
        add.findViewById(R.id.button_add).performClick();

        waitFor(() -> "订单创建成功".equals(lastToast()));
        // then the photos of the new order are taken
        assertEquals(TakePicActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The order just created is the last element of the server's `eval_orders`.
        JSONArray orders = server.db.getJSONArray("eval_orders");
        JSONObject stored = orders.getJSONObject(orders.length() - 1);
        assertEquals(vin, stored.getString("vin"));
        assertEquals("上海", stored.getString("city_name"));
        // The series picked is stored on the server with id 21.
        assertEquals(21, stored.getInt("series_id"));
        assertEquals("3.5", stored.getString("mile_age"));

        // `select(0)` returns the drafts; exactly one exists after one order is created, and it
        // matches the server's order id.
        List<OrderBean> drafts = OrderDb.select(0);
        assertEquals(1, drafts.size());
        assertEquals(stored.getString("order_id"), drafts.get(0).getOrder_id());
        assertEquals("宝马3系", drafts.get(0).getSeries_name());
    }

    @Test
    public void wrongCheckDigitOfTheVinIsCaughtAndCorrected() {
        SDKAddActivity add = open();
        String good = vin("LSVAM418", "C2100001");
        // Swaps the check digit for '2' if it was '1', and for '1' otherwise, so `wrong` always
        // differs from `good` at index 8.
        String wrong = good.substring(0, 8) + (good.charAt(8) == '1' ? '2' : '1') + good.substring(9);
        EditText field = (EditText) form(add, R.id.form_vin).getTextView();
        field.setText(wrong);
        // The suggestion popup appears after the wrong VIN is typed, so the test waits for it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        androidx.recyclerview.widget.RecyclerView records = popup.getContentView().findViewById(R.id.recycler);
        idle(300);
        // The popup's second row must be laid out; clicking it writes the corrected VIN into the
        // field.
        assertNotNull(records.findViewHolderForAdapterPosition(1));
        records.findViewHolderForAdapterPosition(1).itemView.performClick(); // 0 is the head with the VIN typed
        assertEquals(good, field.getText().toString());
    }
}
