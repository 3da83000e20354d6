/*
 * Lists car series by name. The row whose id equals CarActivity.selectSeriesId gets the bgColor
 * background.
 */
package com.ly.liyu.view.pub.selectcar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class CarSeriesAdapter(list: List<*>) :
    BaseQuickAdapter<CarSeriesBean, BaseViewHolder>(R.layout.car_series_item, list as MutableList<CarSeriesBean>) {
    override fun convert(holder: BaseViewHolder, bean: CarSeriesBean) {
        holder.setText(R.id.textName, bean.name)
        // Both branches set a background because rows are reused, so a reused row would otherwise
        // keep an earlier highlight.
        if (bean.id == CarActivity.selectSeriesId)
            holder.setBackgroundRes(R.id.textName, R.color.bgColor)
        else holder.setBackgroundRes(R.id.textName, R.drawable.item_bg)
    }

}
