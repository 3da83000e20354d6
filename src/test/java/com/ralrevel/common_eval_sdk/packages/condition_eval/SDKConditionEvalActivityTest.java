/*
 * Buys a condition report starting from the main screen. Submitting with nothing filled only
 * raises a toast. Then the VIN is typed, a model is chosen from the dialog it brings up, and the
 * city, registration date, mileage and licence photo are filled in. Submitting opens the history
 * screen, and the test checks both the history list and the report stored in `server.db`.
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.component.select_city.SelectCityActivity;
import com.ralrevel.common_eval_sdk.packages.condition_eval.history.SDKConditionHistoryActivity;
import com.ralrevel.common_eval_sdk.packages.main.SDKMainActivity;
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A condition evaluation: the car by its VIN, the city, dates and mileage, the licence photo; the report bought shows in the history. */
public class SDKConditionEvalActivityTest extends EvalHost {

    @Test
    public void aReportIsBoughtAndListedInTheHistory() throws Exception {
        signIn();
        SDKMainActivity main = Robolectric.buildActivity(SDKMainActivity.class).setup().get();
        // The tools must be visible and the options stored before the condition evaluation entry
        // is tapped.
        waitFor(() -> optionsKept() && main.findViewById(R.id.layout_tools).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fl_condition_eval).performClick();
        SDKConditionEvalActivity eval = waitForActivity(SDKConditionEvalActivity.class);

        // With the form empty, submit only shows the VIN toast and opens nothing.
        eval.findViewById(R.id.button_ok).performClick();
        assertEquals("请输入或扫描17位VIN码", lastToast());

        String vin = vin("LBVPB910", "KSR77777");
        ((EditText) ((CommonEvalSdkFormView) eval.findViewById(R.id.form_vin)).getTextView()).setText(vin);
        // the VIN is checked, then the models it stands for are offered
        waitFor(() -> dialog().isShowing() && dialog().findViewById(R.id.listView) != null);
        ListView models = dialog().findViewById(R.id.listView);
        idle(300);
        // The first model offered for this VIN is taken and becomes the form's car.
        models.getChildAt(0).performClick();
        assertEquals("宝马3系 2020款 325Li M运动套装", ((CommonEvalSdkFormView) eval.findViewById(R.id.form_car)).getText());

        eval.findViewById(R.id.form_city).performClick();
        SelectCityActivity city = waitForActivity(SelectCityActivity.class);
        tap(city.findViewById(R.id.recyclerView), 8, 0); // 上海
        returnTo(eval, city);
        // The registration date picker is confirmed with its OK button, keeping its preset date.
        eval.findViewById(R.id.form_reg).performClick();
        idle(100);
        dialog().findViewById(com.ly.liyu.R.id.text_ok).performClick();
        ((CommonEvalSdkFormView) eval.findViewById(R.id.form_mile)).setText("3.5");
        eval.findViewById(R.id.rel_pic).performClick();
        // `shoot` picks the one picture from the album in the camera the photo row opened, then
        // returns it to `eval`.
        shoot(eval, picture("licence", Color.BLUE));

        eval.findViewById(R.id.button_ok).performClick();
        SDKConditionHistoryActivity history = waitForActivity(SDKConditionHistoryActivity.class);
        // History loads after the report is bought, and it must hold exactly one entry.
        waitFor(() -> history.getList().size() == 1);
        String shown = visibleText(history.findViewById(R.id.recycler_view));
        // The visible text is the failure message; the city shows as "上海 | " ahead of the other
        // fields.
        assertTrue(shown, shown.contains("宝马3系 2020款 325Li M运动套装") && shown.contains(vin) && shown.contains("上海 | "));
        JSONObject report = server.db.getJSONArray("eval_reports").getJSONObject(0);
        // The stored model id is that of the first model the dialog offered.
        assertEquals("2101", report.getString("model_id"));
        // The uploaded licence photo is stored under the `/eval-file/qiniu/license/` path.
        assertTrue(report.getString("image").contains("/eval-file/qiniu/license/"));
    }
}
