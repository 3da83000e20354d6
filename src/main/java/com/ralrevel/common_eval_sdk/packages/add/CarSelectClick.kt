/*
 * Opens a car picker for the add form and writes its result into the activity's shared order bean:
 * brand, series, sliding-door flag and, when models are enabled, the model. It then updates the
 * car field and rechecks completeness. When models are enabled and car_type is 2, the dedicated
 * model selector opens. Otherwise the general selector is started with a mode (2 with models, 1
 * without) and the current car_type.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.content.Intent
import android.view.View
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.select_car.CVCarModelSelectorActivity
import com.ralrevel.common_eval_sdk.component.select_car.ModelInfo
import com.ralrevel.common_eval_sdk.component.select_car.SelectCarActivity
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.getInt
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView
import java.io.Serializable

internal class CarSelectClick(private val activity: SDKAddActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clicks made before the activity's data is ready are ignored, so no picker opens.
        if (!activity.isDataOk) {
            return
        }
        val onModelSelected: (Intent) -> Unit = label@{

            // A missing id stays null through the safe call, and a missing sliding-door flag
            // becomes false.
            activity.orderBean.brand_id = it.getStringExtra("brand_id")?.getInt()
            activity.orderBean.brand_name = it.getStringExtra("brand_name")
            activity.orderBean.series_id = it.getStringExtra("series_id")?.getInt()
            activity.orderBean.series_name = it.getStringExtra("series_name")
            activity.orderBean.sliding_door = it.getBooleanExtra("sliding_door", false)
            if (activity.addConfig.enableModel) {
                // If there is no ModelInfo extra, a toast is shown and the lambda returns early.
                // Brand and series are already written at that point, but the form text stays
                // unchanged and testComplete is not called.
                val modelInfo = it.getSerializableExtra("model_info") as? ModelInfo
                    ?: return@label activity.toast("车型选择失败")
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_car).setText(modelInfo.name)
                activity.orderBean.model_id = modelInfo.id
                activity.orderBean.model_name = modelInfo.name
            } else {
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_car)
                    .setText(activity.orderBean.series_name)
            }

            activity.testComplete()
        }


        if (activity.addConfig.enableModel && (activity.orderBean.car_type == 2)) {
            ResultUtil.with(
                activity,
                Intent(activity, CVCarModelSelectorActivity::class.java)
            ).result {
                onModelSelected(it)
            }.start()
            return
        }

        ResultUtil.with(
            activity, Intent(activity, SelectCarActivity::class.java)
                .putExtra("mode", if (activity.addConfig.enableModel) 2 else 1)
                .putExtra("car_type", activity.orderBean.car_type as Serializable?)
        )
            .result {
                onModelSelected(it)
            }.start()
    }
}
