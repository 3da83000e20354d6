/*
 * Binds SelectCarBean rows into a series list using a fixed item layout. Header rows show only
 * their char text, and item rows show the name. An item whose id matches selectedSeries gets the
 * highlight background. Assigning selectedSeries redraws every row.
 */
package com.ralrevel.common_eval_sdk.component.select_car

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.R

class SelectCarSeriesAdapter(list: List<SelectCarBean>) : BaseQuickAdapter<SelectCarBean, BaseViewHolder>(R.layout.common_eval_sdk_select_car_series_item, list as MutableList<SelectCarBean>) {

    var selectedSeries: SelectCarBean? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, bean: SelectCarBean) {
        holder.run {
            if (bean.isChar) {
                setVisible(R.id.textChar, true)
                setVisible(R.id.text_name, false)
                setText(R.id.textChar, bean.char)
            } else {
                setVisible(R.id.textChar, false)
                setVisible(R.id.text_name, true)
                setText(R.id.text_name, bean.name)
                // When selectedSeries is null, the id is compared against null and never matches,
                // so no row is highlighted.
                if (bean.id == selectedSeries?.id) {
                    setBackgroundRes(R.id.text_name, R.color.common_eval_sdk_colorBackground)
                } else {
                    setBackgroundRes(R.id.text_name, R.drawable.common_eval_sdk_selector_normal_item_bg)
                }
            }
        }
    }

}
