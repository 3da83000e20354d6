/*
 * Binds each SelectDealerBean to a select_dealer_item row. The name is set as plain text, while
 * contact, phone and institution go through the setLabel extension.
 */
package com.ly.liyu.view.pub.form.select

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R
import com.fennetra.ext.view.setLabel

class SelectDealerAdapter(list: MutableList<SelectDealerBean>) : BaseQuickAdapter<SelectDealerBean, BaseViewHolder>(R.layout.select_dealer_item, list) {
    override fun convert(holder: BaseViewHolder, bean: SelectDealerBean) {
        holder.setText(R.id.textName, bean.name)
        holder.setLabel(R.id.textContact, bean.contact)
        holder.setLabel(R.id.textPhone, bean.phone)
        holder.setLabel(R.id.textInstitution, bean.institution)
    }
}
