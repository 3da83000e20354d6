/*
 * Binds each TextSignBean to a read-only row of its name and sign, hiding the sign view when the
 * sign is empty.
 */
package com.ly.liyu.view.pub

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R

class TextSignAdapter(val activity: Activity, val list: ArrayList<TextSignBean>) : BaseQuickAdapter<TextSignBean, BaseViewHolder>(R.layout.text_sign_item, list) {
    override fun convert(holder: BaseViewHolder, bean: TextSignBean) {
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
        holder.setText(R.id.textSign, bean.sign)
        holder.setVisible(R.id.textSign, bean.sign.isNotEmpty())
    }
}
