/*
 * Binds each `SelectFinanceCustomerBean` to a `select_income_customer_item` row: the name with its
 * first letter as a badge, the phone, the creation time, two status tags, the business code, the
 * product and the bank.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class SelectFinanceCustomerAdapter(list: List<SelectFinanceCustomerBean>) :
    BaseQuickAdapter<SelectFinanceCustomerBean, BaseViewHolder>(
        R.layout.select_income_customer_item, list
    ) {

    override fun convert(holder: BaseViewHolder, bean: SelectFinanceCustomerBean) {
        // Indexing an empty name would throw, so an empty name gives an empty badge instead.
        holder.setText(R.id.textImg, if (bean.name.length > 0) "${bean.name[0]}" else "")
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
        holder.setText(R.id.textPhone, bean.phone)
        holder.setText(R.id.textNeedTime, bean.time)

        holder.setText(R.id.textSign1, bean.sign1)
        // The status tag is shown only when its description is non-empty, and the same applies to
        // `textSign2` below.
        holder.setVisible(R.id.textSign1, bean.sign1.length > 0)

        holder.setText(R.id.textSign2, bean.sign2)
        holder.setVisible(R.id.textSign2, bean.sign2.length > 0)

        holder.setText(R.id.textBusinessCode, bean.busiCode)
        holder.setText(R.id.textProduct, bean.productName)
        holder.setText(R.id.textBank, bean.bank)
        // Registering the phone view sends its clicks to the activity's item-child listener
        // instead of the row click.
        holder.addOnClickListener(R.id.textPhone)
    }

}
