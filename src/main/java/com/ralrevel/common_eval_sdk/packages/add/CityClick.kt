/*
 * Once the activity's data is ready, opens the city picker. The returned province and city are
 * copied into the order bean, the city name is shown in its form field, and completeness is
 * rechecked.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.view.View
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.select_city.SelectCityActivity
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

internal class CityClick(private val activity: SDKAddActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        if (activity.isDataOk) {
            ResultUtil.with(activity, SelectCityActivity::class.java).result {
                // Missing ids default to 0, while missing names come back as null.
                activity.orderBean.prov_id = it.getIntExtra("prov_id", 0)
                activity.orderBean.prov_name = it.getStringExtra("prov_name")
                activity.orderBean.city_id = it.getIntExtra("city_id", 0)
                activity.orderBean.city_name = it.getStringExtra("city_name")
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_city)
                    .setText(activity.orderBean.city_name)
                activity.testComplete()
            }.start()
        }
    }

}
