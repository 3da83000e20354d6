/*
 * Shows one paged tab of sign records for the status passed in the fragment's arguments. On
 * creation it reads status, shows the cached first page from CacheModel, then wires row and phone
 * clicks. Every onResume reloads page one from the server. Each successful refresh overwrites that
 * status's cache, and each successful load advances page for the next load-more.
 */
package com.ly.liyu.view.item1_home.h10_icbcsign

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.IS_MAJOR
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.view.base.BaseListFragment
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.ly.liyu.logic.loadPhone
import com.ysxc.ecarloan.Icbc
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

class IcbcSignFragment:BaseListFragment<FoundBean>(){
	/**
	 * Next page to request; reset to 1 on refresh and raised after each successful load.
	 */
	private var page = 1
	private var status = 0
	
	override fun getBean(json:Json): FoundBean {
		return FoundBean(json)
	}
	override fun getAdapter(list:ArrayList<FoundBean>): IcbcSignAdapter {
		return IcbcSignAdapter(list)
	}
	
	override fun init(savedInstanceState: Bundle?) {
		arguments?.let { bundle->
			status = bundle.getInt("status")
		}
		// status must be set first since it picks the cache, and cached rows show until the
		// refresh from onResume replaces them.
		initData()
		init()
	}
	
	override fun onResume() {
		super.onResume()
		loadData(true)
	}
	
	private fun initData(){
		// Statuses other than 0 and 1 skip the cache, as does an empty cached string.
		when(status){
			0->{
				if(CacheModel.icbcData0.length > 0) loadOk(true, JsonArray(CacheModel.icbcData0))
			}
			1->{
				if(CacheModel.icbcData1.length > 0) loadOk(true, JsonArray(CacheModel.icbcData1))
			}
		}
	}
	
	private fun init(){
		// view!! requires the fragment's view to exist when init runs.
		view!!.findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener { position -> Icbc.lunch(activity!!, list[position].id, list[position].assureNo, IS_MAJOR) }
		view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.textPhone) { position ->
			loadPhone(list[position].customerId) { phone ->
				UIDialog.show(activity, "是否拨打电话 $phone ？") { SysUtil.callDelay(activity, phone) }
			}
		}
	}
	
	override fun loadData(isRefresh: Boolean) {
		if(isRefresh) page = 1
		httpPost("/system/eCredit/search/list")
				.param("signWay", 2)
				.param("signStatus", status)
				.param("pageNo", page)
				.param("pageSize", 20)
				.error(object:StringCallBack{
					override fun logic(s: String) {
						loadError(isRefresh)
						toast("网络连接失败，请检查网络")
					}
				})
				.okBean(object:NetCallBack{
					override fun result(bean: NetBean) {
						if(bean.success){
							// Only a refresh, which requests page 1, overwrites the cache, so
							// later pages never replace the first.
							if(isRefresh){
								when(status){
									0->{
										CacheModel.icbcData0 = bean.getString("list")
									}
									1->{
										CacheModel.icbcData1 = bean.getString("list")
									}
								}
								
							}
							loadOk(isRefresh, bean.getArray("list"))
							// Example: a refresh sets page to 1, success makes it 2, and the next
							// load-more requests pageNo 2.
							++page
						}else{
							loadError(isRefresh)
							toast(bean.msg)
						}
					}
				})
	}
}
