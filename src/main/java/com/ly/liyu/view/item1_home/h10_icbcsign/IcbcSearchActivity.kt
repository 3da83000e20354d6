/*
 * Provides a search screen over the same list endpoint the sign tabs use, by filling in
 * BaseSearchActivity hooks with the URL, query key, hint, bean factory and adapter. Row clicks
 * call Icbc.lunch with the row's id and assureNo, and the phone label fetches the number through
 * loadPhone before a confirm dialog dials it.
 */
package com.ly.liyu.view.item1_home.h10_icbcsign

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.IS_MAJOR
import com.ly.liyu.R
import com.ly.liyu.view.base.BaseSearchActivity
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.ly.liyu.logic.loadPhone
import com.ysxc.ecarloan.Icbc
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil

class IcbcSearchActivity:BaseSearchActivity<FoundBean>() {
	override fun getLoadUrl() = "/system/eCredit/search/list"
	override fun getKey() = "customerInfo"
	override fun getHint() = "请输入客户姓名/手机号/证件号码"
	
	override fun getBean(json:Json): FoundBean {
		return FoundBean(json)
	}
	override fun getAdapter(list:ArrayList<FoundBean>): IcbcSignAdapter{
		return IcbcSignAdapter(list)
	}
	
	override fun onInit(recyclerView: RecyclerView){
		// Sent with every search request, matching the signWay that IcbcSignFragment sends.
		param("signWay", 2)
		recyclerView.addDelayItemClickListener { position -> Icbc.lunch(activity, list[position].id, list[position].assureNo, IS_MAJOR) }
		recyclerView.addOnItemChildClickListener(R.id.textPhone) { position ->
			loadPhone(list[position].customerId) { phone ->
				UIDialog.show(activity, "是否拨打电话 $phone ？") { SysUtil.callDelay(activity, phone) }
			}
		}
	}
}
