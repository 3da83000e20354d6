/*
 * Opens the detail screen of the priced order KDJ900002 (status 3) for a signed-in user. It waits
 * until the first price is on screen, then checks the prices, the accident finding, the car's form
 * fields, the toolbar's loan-calculator action and the photo list. Every expected text is what
 * this order's seeded data should render.
 */
package com.ralrevel.common_eval_sdk.packages.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A priced order's detail: its prices, the accident finding and the car. */
public class SDKNormalDetailActivityTest extends EvalHost {

    @Test
    public void pricedOrderShowsPricesAndCar() {
        signIn();
        SDKNormalDetailActivity detail = Robolectric.buildActivity(SDKNormalDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SDKNormalDetailActivity.class).putExtra("status", 3).putExtra("order_id", "KDJ900002"))
                .setup().get();
        TextView price = detail.findViewById(R.id.text_price0);
        // The first price is filled in after setup returns, so the test waits until its view is
        // shown. Asserting straight after setup would read the layout before the order has loaded.
        waitFor(() -> price.isShown());
        assertEquals("收车价", ((TextView) detail.findViewById(R.id.text_price_name0)).getText().toString());
        // Prices show in 万 (units of ten thousand) with two decimals, so 13.20万 stands for
        // 132,000.
        assertEquals("13.20万", price.getText().toString());
        assertEquals("14.50万", ((TextView) detail.findViewById(R.id.text_price1)).getText().toString());
        // This order has only two prices, so the third price row is GONE, which takes no space,
        // rather than shown empty.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_price2).getVisibility());
        assertEquals("无事故", ((TextView) detail.findViewById(R.id.text_accident_type)).getText().toString());
        // The series form joins brand, series, model year and trim with single spaces.
        assertEquals("大众 帕萨特 2019款 330TSI 精英版", ((CommonEvalSdkFormView) detail.findViewById(R.id.form_series)).getText());
        assertEquals("上海 上海", ((CommonEvalSdkFormView) detail.findViewById(R.id.form_location)).getText());
        assertEquals("P202001020002", ((CommonEvalSdkFormView) detail.findViewById(R.id.form_id)).getText());
        // the loan calculator is offered when the channel's config says so
        assertEquals("贷款计算器", ((TextView) detail.findViewById(R.id.tv_right)).getText().toString());
        assertTrue(detail.findViewById(R.id.recyclerPhoto).isShown());
    }
}
