/*
 * Fills each select_salesman_item row from a SelectSalesmanBean and reports taps on its phone text
 * as child clicks.
 */
package com.ly.liyu.view.pub.form.select

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

/**
 * Adapter of salesman list.
 */
class SelectSalesmanAdapter(list: List<SelectSalesmanBean>) : BaseQuickAdapter<SelectSalesmanBean, BaseViewHolder>(R.layout.select_salesman_item, list) {

    override fun convert(holder: BaseViewHolder, bean: SelectSalesmanBean) {
        val name: String = bean.name
        // The logo is the name's first character; an empty name shows nothing instead of failing
        // on index 0.
        holder.setText(R.id.textLogo, if (name.isNotEmpty()) bean.name[0].toString() else "")
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
        holder.setText(R.id.textCall, bean.phone)
        holder.setText(R.id.textIdCard, bean.idCard)
        holder.setText(R.id.textInstitution, bean.institution)
        holder.addOnClickListener(R.id.textCall)
    }

}
