/*
 * Binds each FoundBean to a found_item row. It fills the text fields, shows or hides the buttons
 * and status views from the bean's flags, and styles a sign badge. It also picks a background
 * image per phone. Taps on the phone, edit and apply views are registered as child clicks, so the
 * hosting list handles them by position.
 */
package com.ly.liyu.view.item1_home.h2_found

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.util.StringUtil
import com.ly.liyu.R
import com.fennetra.ext.view.setLabel

class FoundAdapter(list: MutableList<FoundBean>) : BaseQuickAdapter<FoundBean, BaseViewHolder>(R.layout.found_item, list) {

    private val COLOR = arrayOf(R.color.colorPrimary, R.color.red, R.color.orange, R.color.cyan, R.color.purple)

    override fun convert(holder: BaseViewHolder, bean: FoundBean) {
        // Shows the first character of the name, and an empty string for an empty name so that
        // name[0] is not read out of range.
        holder.setText(R.id.textCode, if (bean.name.isNotEmpty()) bean.name[0].toString() else "")
        holder.setText(R.id.textName, bean.name)
        holder.setText(R.id.textPhone, bean.phone)
        holder.setText(R.id.textTime, bean.time)
        // The confirm button is hidden in every row.
        holder.setVisible(R.id.buttonConfirm, false)
        holder.setVisible(R.id.buttonEdit, bean.canEdit)
        holder.setVisible(R.id.buttonApply, bean.canSupply)
        // Whether the badge is shown comes from isIcbc, while its text and background below come
        // from isSign.
        holder.setVisible(R.id.textIsSign, bean.isIcbc)
        holder.setLabel(R.id.textCreater, bean.createBy)
        holder.setText(R.id.textSign1, bean.sign1)
        holder.setVisible(R.id.textSign1, bean.sign1.isNotEmpty())
        holder.setText(R.id.textSign2, bean.sign2)
        holder.setVisible(R.id.textSign2, bean.sign2.isNotEmpty())
        holder.setText(R.id.textIsSign, if (bean.isSign) "已签署" else "未签署")
        holder.setBackgroundRes(R.id.textIsSign, if (bean.isSign) R.drawable.sign_corner_cyan else R.drawable.sign_corner_red)
        // The reject image appears only when reportStatus equals exactly 12.
        holder.setVisible(R.id.imageReject, bean.reportStatus == 12)
        holder.setVisible(R.id.imageClosed, bean.isClosed)
        // nextInt(5) returns 0 to 4, which matches the five entries of COLOR, so the index always
        // stays in range.
        holder.setImageResource(R.id.imageBg, COLOR[StringUtil.random(bean.phone).nextInt(5)])
        // Only these three views report child clicks; the activity matches them by view id.
        holder.addOnClickListener(R.id.textPhone).addOnClickListener(R.id.buttonEdit).addOnClickListener(R.id.buttonApply)
    }

}
