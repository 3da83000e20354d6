/*
 * Opens the car picker from a form's single car-model field and checks the two ways of filling it.
 * The first test goes down the lists from brand to series to model. The second opens the
 * custom-model screen, checks that a missing model keeps that screen open, and then passes the
 * typed car back through the picker to the form. openPicker waits until the brand list has loaded,
 * so every test starts from the full list.
 */
package com.ly.liyu.view.pub.selectcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;
import com.fennetra.json.Json;
import com.ly.baselibrary.ui.form.FormView;
import com.ly.liyu.R;
import com.ly.liyu.view.pub.PubHost;
import com.ly.liyu.view.pub.form.FormFragment;
import org.junit.Test;

/** A form's car-model field opens the picker: brand, then series, then model; or a typed custom model. */
public class CarPickTest extends PubHost {
    /**
     * A single required SelectVehicle field, stored under carModel.
     */
    static final String FORM = "[{\"title\":\"车辆信息\",\"fieldData\":[{\"formType\":\"SelectVehicle\",\"title\":\"车型\",\"formName\":\"carModel\",\"notNull\":1}]}]";

    /**
     * Opens the picker from the form field and returns it once the brand list holds its seven
     * rows.
     */
    static CarActivity openPicker(FormFragment form) {
        field(form, "车型").performClick();
        idle(100);
        CarActivity car = waitForActivity(CarActivity.class);
        RecyclerView brands = car.findViewById(R.id.recyclerBrand);
        // new-car brands under their letters: A 奥迪, B 宝马 比亚迪, D 大众 (丰田 is listed for used cars only)
        waitFor(() -> brands.getAdapter().getItemCount() == 7);
        return car;
    }

    @Test
    public void brandSeriesModelFillTheFormField() {
        FormFragment form = hostForm(FORM);
        CarActivity car = openPicker(form);
        // Position 0 is the letter A, so position 1 is 奥迪, the first brand.
        tap(car.findViewById(R.id.recyclerBrand), 1);
        RecyclerView series = car.findViewById(R.id.recyclerSeries);
        // The selected brand has two series, and the second one is tapped.
        waitFor(() -> series.getAdapter().getItemCount() == 2);
        assertTrue(visibleText(series).contains("Q5L"));
        tap(series, 1);
        RecyclerView models = car.findViewById(R.id.recyclerModel);
        waitFor(() -> models.getAdapter().getItemCount() == 1);
        // A model row shows the model name with its guide price on the next line.
        assertTrue(visibleText(models).contains("2023款 40 TFSI 豪华动感型\n(指导价: 405300"));
        tap(models, 0);

        returnTo(form.requireActivity(), car);
        // The field takes only the model name without the price, and save() stores the model's id.
        assertEquals("2023款 40 TFSI 豪华动感型", ((FormView) field(form, "车型")).getText());
        assertEquals("mo3", form.save().optString("carModel"));
    }

    @Test
    public void customModelNeedsEveryFieldAndComesBackThroughThePicker() throws Exception {
        FormFragment form = hostForm(FORM);
        CarActivity car = openPicker(form);
        // The title bar's right button leads to the screen for typing a custom model.
        car.findViewById(com.ly.baselibrary.R.id.buttonRight).performClick();
        idle(100);
        CarCustomActivity custom = waitForActivity(CarCustomActivity.class);
        ((FormView) custom.findViewById(R.id.formBrand)).setText("红旗");
        ((FormView) custom.findViewById(R.id.formSeries)).setText("H5");
        // With brand and series filled but no model, OK shows a toast and the screen stays open.
        custom.findViewById(R.id.buttonOk).performClick();
        idle(100);
        assertEquals("请输入车型", lastToast());
        assertFalse(custom.isFinishing());

        Thread.sleep(1250); // the button takes one tap per 1.2 s of wall-clock time
        ((FormView) custom.findViewById(R.id.formModel)).setText("2023款 智联旗畅版");
        ((FormView) custom.findViewById(R.id.formPrice)).setText("159800");
        custom.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Results go back one screen at a time: first from the custom screen to the picker, then
        // from the picker to the form.
        returnTo(car, custom);
        returnTo(form.requireActivity(), car);
        // The field joins brand, series and model with spaces, and leaves the price out.
        assertEquals("红旗 H5 2023款 智联旗畅版", ((FormView) field(form, "车型")).getText());
        Json saved = form.save();
        // A custom model is saved as a JSON array of brand, series and model, without the price.
        assertEquals("[\"红旗\",\"H5\",\"2023款 智联旗畅版\"]", saved.optString("carModel"));
    }
}
