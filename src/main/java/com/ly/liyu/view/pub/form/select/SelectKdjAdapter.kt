/*
 * Binds each SelectKdjBean to a select_kdj_item row by finding views on itemView and setting their
 * text. The name goes into a BoldTextView; vin, plate, price, creator, time and evaluation channel
 * go into LabelTextViews.
 */
package com.ly.liyu.view.pub.form.select

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.LabelTextView
import com.ly.liyu.R

class SelectKdjAdapter(list: MutableList<SelectKdjBean>) : BaseQuickAdapter<SelectKdjBean, BaseViewHolder>(R.layout.select_kdj_item, list) {
    override fun convert(holder: BaseViewHolder, bean: SelectKdjBean) {
        // Each type argument must match the view class in the layout, or the cast fails when the
        // row is bound.
        holder.itemView.findViewById<BoldTextView>(R.id.textName).text = bean.name
        holder.itemView.findViewById<LabelTextView>(R.id.textVin).text = bean.vin
        holder.itemView.findViewById<LabelTextView>(R.id.textCarNumber).text = bean.carNumber
        holder.itemView.findViewById<LabelTextView>(R.id.textPrice).text = bean.price
        holder.itemView.findViewById<LabelTextView>(R.id.textUser).text = bean.user
        holder.itemView.findViewById<LabelTextView>(R.id.textTime).text = bean.time
        holder.itemView.findViewById<LabelTextView>(R.id.textEvalChannel).text = bean.evalChannel
    }
}
