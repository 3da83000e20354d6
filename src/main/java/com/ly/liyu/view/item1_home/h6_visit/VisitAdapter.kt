/*
 * Binds one VisitBean to a visit_item row, copying its text fields into the row's views. The edit
 * button is visible only when canEdit is true. The phone text and edit button are registered as
 * child-click views, so the hosting screen can handle them apart from whole-row clicks.
 */
package com.ly.liyu.view.item1_home.h6_visit

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class VisitAdapter(list: List<VisitBean>) : BaseQuickAdapter<VisitBean, BaseViewHolder>(R.layout.visit_item, list) {
    override fun convert(holder: BaseViewHolder, bean: VisitBean) {
        // The avatar text is the first character of the name, for example "Li" gives "L"; an empty
        // name gives "" rather than indexing past the end.
        holder.setText(R.id.textTx, if (bean.name.isNotEmpty()) bean.name[0].toString() else "")
        holder.setText(R.id.textName, bean.name)
        holder.setText(R.id.textTime, bean.time)
        holder.setText(R.id.textPhone, bean.phone)
        holder.setText(R.id.textStatus, bean.statusName)
        holder.setText(R.id.textCustomId, bean.busiCode)
        holder.setText(R.id.textInstitution, bean.institution)
        holder.setText(R.id.textCreater, bean.creater)
        holder.setVisible(R.id.buttonEdit, bean.canEdit)
        // Only these two views report child clicks; taps elsewhere count as row clicks.
        holder.addOnClickListener(R.id.textPhone).addOnClickListener(R.id.buttonEdit)
    }
}
