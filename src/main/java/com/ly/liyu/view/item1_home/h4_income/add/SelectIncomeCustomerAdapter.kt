/*
 * Binds each SelectIncomeCustomerBean to the select_income_customer_item row, filling name, phone,
 * time, two status tags, business number, product and bank. It also registers the phone text as a
 * child-click target, which SelectIncomeCustomerActivity handles by offering a call.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class SelectIncomeCustomerAdapter(list: List<SelectIncomeCustomerBean>) :
    BaseQuickAdapter<SelectIncomeCustomerBean, BaseViewHolder>(
        R.layout.select_income_customer_item, list
    ) {

    override fun convert(helper: BaseViewHolder, it: SelectIncomeCustomerBean) {
        val name = it.name
        // The avatar text shows only the name's first character; for example, "Ab" shows "A". An
        // empty name gives an empty string, which avoids an index error.
        helper.setText(R.id.textPinned, if (name.isNotEmpty()) name[0].toString() else "")
        helper.setText(R.id.textName, it.name)
        helper.setText(R.id.textPhone, it.phone)
        helper.setText(R.id.textTime, it.time)
        helper.setText(R.id.textSign1, it.sign1)
        // Each tag is hidden when its text is empty, so rows without a status show no blank badge.
        helper.setVisible(R.id.textSign1, it.sign1.isNotEmpty())
        helper.setText(R.id.textSign2, it.sign2)
        helper.setVisible(R.id.textSign2, it.sign2.isNotEmpty())
        helper.setText(R.id.textNo, it.busiCode)
        helper.setText(R.id.textProduct, it.productName)
        helper.setText(R.id.textBank, it.bank)

        helper.addOnClickListener(R.id.textPhone)
    }
}
