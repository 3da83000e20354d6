/*
 * Hosts the two sign tabs, a view pager holding one IcbcSignFragment per tab told apart only by
 * the status argument 0 or 1, plus a title-bar button that opens IcbcSearchActivity.
 */
package com.ly.liyu.view.item1_home.h10_icbcsign

import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.ui.viewpager.FragTextItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import kotlinx.android.synthetic.main.icbc_sign_activity.*

class IcbcSignActivity:BaseActivity(){
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.icbc_sign_activity)
		// Both calls must come after setContentView because they use synthetic views from that
		// layout.
		initEvent()
		initViewPager()
	}
	
	private fun initEvent(){
		titleView.setRightImageListener { startActivity(Intent(activity, IcbcSearchActivity::class.java)) }
	}
	
	private fun initViewPager(){
		// Each tab label gets a normal and a selected colour, and the status arg is what each
		// fragment reads to choose its request filter and cache slot.
		val colorNormal = ColorUtil.getColor(this, R.color.grayColor)
		val colorClick = ColorUtil.getColor(this, R.color.colorPrimary)
		(viewPager.init(
				supportFragmentManager, viewLine, 0.3,
				FragTextItem(IcbcSignFragment::class.java, menu0, colorNormal, colorClick).addArg("status", 0),
				FragTextItem(IcbcSignFragment::class.java, menu1, colorNormal, colorClick).addArg("status", 1)))
	}
}
