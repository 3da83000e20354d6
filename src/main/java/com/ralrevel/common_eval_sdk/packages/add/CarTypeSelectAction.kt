/*
 * Shows the single-choice car-type dialog and, once a type is picked, resets the order for that
 * type. Invoking the object and calling showCarTypeSelect lead to the same dialog.
 */
package com.ralrevel.common_eval_sdk.packages.add

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.CodeBean
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleDialog
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

internal class CarTypeSelectAction(
    private val activity: SDKAddActivity,
    private val carTypeSelect: SelectSingleDialog
) : () -> Unit {
    override fun invoke() {
        showCarTypeSelect()
    }

    fun showCarTypeSelect() {
        carTypeSelect.show(object : SelectSingleDialog.SelectCallback {
            override fun onSelect(i: Int, bean: CodeBean) {
                // The order's stored resources are deleted first. Then brand, series, the
                // sliding-door flag and the car field are cleared, because they were chosen under
                // the old type.
                FileUtil.postDeleteOrderRes(activity.orderBean.order_id)
                // The chosen code must be a numeric string, because toInt throws on anything else.
                activity.orderBean.car_type = bean.code.toInt()
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_car_type).setText(bean.name)
                activity.orderBean.brand_id = 0
                activity.orderBean.brand_name = ""
                activity.orderBean.series_id = 0
                activity.orderBean.series_name = ""
                activity.orderBean.sliding_door = false
                activity.findViewById<CommonEvalSdkFormView>(R.id.form_car).setText("")
                activity.testComplete()
            }
        })
    }
}
