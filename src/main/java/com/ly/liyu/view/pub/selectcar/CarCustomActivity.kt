/*
 * Lets the user type a car brand, series, model and price by hand and returns them to the caller
 * as an activity result. The button runs ok() inside safe. ok() calls testForm on each field, then
 * builds the id and the name from the same three values.
 */
package com.ly.liyu.view.pub.selectcar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.testForm
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.car_custom_activity.*

class CarCustomActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.car_custom_activity)
        initEvent()
    }

    private fun initEvent() {
        buttonOk.setDelayClickListener { safe { ok() } }
    }

    fun ok() {
        formBrand.testForm(mToast)
        formSeries.testForm(mToast)
        formModel.testForm(mToast)
        formPrice.testForm(mToast)
        // The id is the JSON array text of brand, series and model. For inputs A, B and C, the
        // name is "A B C".
        val js = JsonArray()
        js.put(formBrand.getString())
        js.put(formSeries.getString())
        js.put(formModel.getString())
        val id: String = js.toString()
        val name = "${formBrand.getString()} ${formSeries.getString()} ${formModel.getString()}"
        // The same id, name and price go out both as separate extras and packed into one Json
        // string under "data".
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra("id", id).putExtra("name", name).putExtra("price", formPrice.getString())
                .putExtra("data", Json("id", id).put("name", name).put("price", formPrice.getString()).toString())
        )
        finish()
    }
}
