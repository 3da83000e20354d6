/*
 * Binds each entry's suffixed name and sign text, showing the sign view only when the sign is
 * non-empty; unlike the delete adapter, it attaches no click handling.
 */
package com.ly.liyu.view.pub

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class TextSortSignAdapter(val activity: Activity, val list: ArrayList<TextSignBean>) :
    BaseQuickAdapter<TextSignBean, BaseViewHolder>(R.layout.text_sign_item, list) {
    override fun convert(holder: BaseViewHolder, bean: TextSignBean) {
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name + "-材料")
        holder.setText(R.id.textSign, bean.sign)
        holder.setVisible(R.id.textSign, bean.sign.length > 0)
    }
}
