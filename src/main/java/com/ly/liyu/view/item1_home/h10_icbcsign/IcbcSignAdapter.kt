/*
 * Binds FoundBean rows into the found_item layout for the sign tabs and the search screen. Each
 * row shows name, phone, time, the optional sign labels and a signed or unsigned badge, and hides
 * the confirm, edit and apply buttons and the closed image. It registers textPhone as a child
 * click target, which the hosting screen handles.
 */
package com.ly.liyu.view.item1_home.h10_icbcsign

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.util.StringUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.fennetra.ext.view.setLabel

class IcbcSignAdapter(list:List<FoundBean>):BaseQuickAdapter<FoundBean, BaseViewHolder>(R.layout.found_item, list){
	/**
	 * Five avatar backgrounds; the index picked in convert must stay below this size.
	 */
	private val COLOR = intArrayOf(R.color.colorPrimary, R.color.red, R.color.orange, R.color.cyan, R.color.purple)
	
	override fun convert(holder: BaseViewHolder, bean: FoundBean) {
		// The avatar text is the first character of the name, or empty when the name is empty so
		// that name[0] is never read.
		holder.setText(R.id.textHead, if(bean.name.isNotEmpty()) bean.name[0].toString() else "")
		holder.setText(R.id.textName, bean.name)
		holder.setText(R.id.textPhone, bean.phone)
		holder.setText(R.id.textTime, bean.time)
		holder.setText(R.id.textSignStatus, bean.signStatusLabel)
		holder.setVisible(R.id.buttonConfirm, false)
		holder.setVisible(R.id.buttonEdit, false)
		holder.setVisible(R.id.buttonApply, false)
		holder.setVisible(R.id.textSignStatus, bean.signStatusLabel.isNotEmpty())
		holder.setLabel(R.id.textCreater, bean.createBy) // 设置负责人
		holder.setText(R.id.textSign1, bean.sign1)
		holder.setVisible(R.id.textSign1, bean.sign1.isNotEmpty())
		holder.setText(R.id.textSign2, bean.sign2)
		holder.setVisible(R.id.textSign2, bean.sign2.isNotEmpty())
		holder.setText(R.id.textIsSign, if(bean.isSign) "已签署" else "未签署")
		holder.setBackgroundRes(R.id.textIsSign, if(bean.isSign) R.drawable.sign_corner_cyan else R.drawable.sign_corner_red)
		// The reject image shows only when reportStatus equals 12.
		holder.setVisible(R.id.imageReject, bean.reportStatus == 12)
		holder.setVisible(R.id.imageClosed, false)
		// The index comes from StringUtil.random on the phone with nextInt(5), so it can only
		// address the five COLOR entries.
		holder.setImageResource(R.id.imageHead, COLOR[StringUtil.random(bean.phone).nextInt(5)])
		// Needed so the hosting screen's textPhone child click listener receives clicks.
		holder.addOnClickListener(R.id.textPhone)
	}
}
