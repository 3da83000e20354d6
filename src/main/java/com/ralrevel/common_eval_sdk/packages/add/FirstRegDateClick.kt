/*
 * Hides the soft keyboard, then opens a month-precision picker for the first registration date.
 * The picked month, formatted with a dash separator, is written to the form field and to reg_date
 * before completeness is rechecked.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.view.View
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.PickerTimeDialog
import com.ralrevel.common_eval_sdk.util.CustomTime
import com.ralrevel.common_eval_sdk.util.WindowUtil
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

internal class FirstRegDateClick(private val activity: SDKAddActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        WindowUtil.hideSoft(activity)
        PickerTimeDialog(
            activity,
            PickerTimeDialog.Type.MONTH,
            "首次上牌",
            object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: CustomTime) {
                    // The same text goes to both the view and the bean, so the two stay in step.
                    val text = time.formatStaticMonth("-")
                    activity.findViewById<CommonEvalSdkFormView>(R.id.form_reg_date).setText(text)
                    activity.orderBean.reg_date = text
                    activity.testComplete()
                }
            }).show()
    }
}
