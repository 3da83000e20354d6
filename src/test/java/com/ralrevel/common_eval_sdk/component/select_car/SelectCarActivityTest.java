/*
 * Picks a car down to the model in `SelectCarActivity` (mode 2, `car_type` 1). The flow signs in
 * and waits until the cities and brands are stored, since the picker reads them. It then taps the
 * first hot brand, the second series row and the model whose id is 2102. The test checks the
 * `RESULT_OK` intent the picker sets, with the brand id, series name and model.
 */
package com.ralrevel.common_eval_sdk.component.select_car;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;
import com.ralrevel.common_eval_sdk.EvalHost;
import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.common_eval_sdk.packages.add.SDKAddLogic;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Picking down to the model: brand, series (from the SDK's server), then the model (from the open api). */
public class SelectCarActivityTest extends EvalHost {

    @Test
    public void brandSeriesAndModelArePicked() {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the load of cities and brands; the wait that follows ends once their version is
        // kept in the preferences.
        SDKAddLogic.loadCityBrandData(host, () -> kotlin.Unit.INSTANCE);
        waitFor(() -> optionsKept());
        SelectCarActivity car = Robolectric.buildActivity(SelectCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectCarActivity.class).putExtra("mode", 2).putExtra("car_type", 1)).setup().get();
        // a hot brand (the header's grid): 宝马
        RecyclerView hot = car.findViewById(R.id.recyclerBrand);
        idle(300);
        // Row 0 of the brand list is the hot-brand header, which holds its own nested grid of
        // brands.
        RecyclerView hotGrid = ((RecyclerView) hot.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recyclerView));
        tap(hotGrid, 0, 0);
        RecyclerView series = car.findViewById(R.id.recyclerSeries);
        // The series come from the server; three rows are expected.
        waitFor(() -> series.getAdapter().getItemCount() == 3);
        tap(series, 1, 0);
        ListView models = car.findViewById(R.id.lv_model);
        waitFor(() -> models.getAdapter() != null);
        // The model list mixes `ModelInfo` rows with other rows, so it is scanned for id 2102;
        // `row` stays -1 if that id is absent.
        int row = -1;
        for (int i = 0; i < models.getAdapter().getCount(); i++)
            if (models.getAdapter().getItem(i) instanceof ModelInfo && ((ModelInfo) models.getAdapter().getItem(i)).getId() == 2102) row = i;
        // The click passes no view, with the row as both position and id.
        models.performItemClick(null, row, row);

        // Choosing a model sets `RESULT_OK` and fills the result intent right away.
        assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
        Intent result = shadowOf(car).getResultIntent();
        assertEquals("2", result.getStringExtra("brand_id"));
        assertEquals("宝马3系", result.getStringExtra("series_name"));
        assertEquals("宝马3系 2020款 320Li M运动套装", ((ModelInfo) result.getSerializableExtra("model_info")).getName());
    }
}
