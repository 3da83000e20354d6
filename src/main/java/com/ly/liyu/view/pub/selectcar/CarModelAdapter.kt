/*
 * Shows each CarModelBean as one row: its name, then its guide price in yuan on a second line.
 */
package com.ly.liyu.view.pub.selectcar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

/**
 * The list is cast to MutableList<CarModelBean> without a check, so it must hold only that type.
 */
class CarModelAdapter(private val carActivity: CarActivity,list: List<*>) :
    BaseQuickAdapter<CarModelBean, BaseViewHolder>(R.layout.car_model_item, list as MutableList<CarModelBean>) {
    override fun convert(holder: BaseViewHolder, bean: CarModelBean) {
        holder.setText(R.id.textName, "${bean.name}\n(指导价: ${bean.price}元)")
    }
}
