/*
 * Hides the soft keyboard, then opens a month-precision picker for the factory date. The picked
 * month, formatted with a dash separator, is written to its form field and to market_date, and
 * then completeness is rechecked.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.view.View
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.PickerTimeDialog
import com.ralrevel.common_eval_sdk.util.CustomTime
import com.ralrevel.common_eval_sdk.util.WindowUtil
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

internal class MarketDateClick(private val activity: SDKAddActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        WindowUtil.hideSoft(activity)
        PickerTimeDialog(
            activity,
            PickerTimeDialog.Type.MONTH,
            "出厂日期",
            object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: CustomTime) {
                    val text = time.formatStaticMonth("-")
                    activity.findViewById<CommonEvalSdkFormView>(R.id.form_market_date)
                        .setText(text)
                    activity.orderBean.market_date = text
                    // testComplete runs only after the bean holds the new date, so the
                    // completeness check sees that date.
                    activity.testComplete()
                }
            }).show()
    }
}
