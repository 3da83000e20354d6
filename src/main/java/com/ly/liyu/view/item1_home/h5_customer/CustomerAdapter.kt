/*
 * Binds each CustomerBean to a customer_item row and registers the phone text as a clickable
 * child, so the list activity can handle phone taps.
 */
package com.ly.liyu.view.item1_home.h5_customer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.util.StringUtil
import com.ly.liyu.R

class CustomerAdapter(list: List<CustomerBean>) : BaseQuickAdapter<CustomerBean, BaseViewHolder>(R.layout.customer_item, list) {
    /**
     * Five entries, matching the nextInt(5) bound below, so changing one needs the other.
     */
    private val COLOR = arrayOf(R.color.colorPrimary, R.color.red, R.color.orange, R.color.cyan, R.color.purple)
    override fun convert(holder: BaseViewHolder, bean: CustomerBean) {
        if (bean.name.length > 0) {
            holder.setText(R.id.textIcon, bean.name[0].toString())
        } else {
            holder.setText(R.id.textIcon, "")
        }
        holder.setText(R.id.textName, bean.name)
        holder.setText(R.id.textPhone, bean.phone)
        holder.addOnClickListener(R.id.textPhone)
        holder.setText(R.id.textTime, bean.time)
        holder.setImageResource(R.id.usernameIcon, COLOR[StringUtil.random(bean.phone).nextInt(5)])
    }
}
