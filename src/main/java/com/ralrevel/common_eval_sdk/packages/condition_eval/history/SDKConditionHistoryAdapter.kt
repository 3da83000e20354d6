/*
 * Binds each ConditionHistoryBean to a history row. Five text fields are copied as they are, and
 * the report button is shown only when the row has a non-empty report URL. The button is
 * registered as a child click target, so the item-child listeners in both history activities
 * receive its taps.
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval.history

import android.app.Activity
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.ConditionHistoryBean
import com.ralrevel.common_eval_sdk.util.setVisible

/**
 * The list is cast to MutableList of beans without a check, so it must hold only
 * ConditionHistoryBean items.
 */
class SDKConditionHistoryAdapter(val activity: Activity, val list: ArrayList<*>) : BaseQuickAdapter<ConditionHistoryBean, BaseViewHolder>(R.layout.common_eval_sdk_item_condition_history, list as MutableList<ConditionHistoryBean>?) {
    override fun convert(helper: BaseViewHolder, item: ConditionHistoryBean) {
        helper.itemView.findViewById<TextView>(R.id.text_time).text = item.time
        helper.itemView.findViewById<TextView>(R.id.text_status).text = item.status
        helper.itemView.findViewById<TextView>(R.id.text_name).text = item.name
        helper.itemView.findViewById<TextView>(R.id.text_vin).text = item.vin
        helper.itemView.findViewById<TextView>(R.id.text_others).text = item.others
        // Rows with an empty reportUrl get a hidden button, so a tap on a report button always
        // carries a URL.
        helper.itemView.findViewById<TextView>(R.id.button_report).setVisible(item.reportUrl.isNotEmpty())
        helper.addOnClickListener(R.id.button_report)
    }
}
