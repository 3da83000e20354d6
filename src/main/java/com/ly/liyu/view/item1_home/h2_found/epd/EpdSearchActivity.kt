/*
 * Configures the generic BaseSearchActivity for credit orders by supplying FoundBean parsing,
 * FoundAdapter, the hint, the query key and the search endpoint. onInit adds the click handling on
 * top. Tapping a row opens EpdInfoActivity with the order id. The phone button fetches a number
 * before offering to call it, and the edit and apply buttons open their screens only when the user
 * has the edit permission.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.R
import com.ly.liyu.view.base.BaseSearchActivity
import com.ly.liyu.view.item1_home.h2_found.FoundAdapter
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class EpdSearchActivity:BaseSearchActivity<FoundBean>() {
    override fun getBean(json: Json): FoundBean {
        return FoundBean(json)
    }

    override fun getAdapter(list: ArrayList<FoundBean>): FoundAdapter {
        return FoundAdapter(list)
    }

    override fun onInit(recyclerView: RecyclerView) {
        recyclerView.addDelayItemClickListener {
            startActivity(Intent(activity,EpdInfoActivity::class.java)
                .putExtra("id",list[it].id))
        }
        recyclerView.addOnItemChildClickListener(R.id.textPhone) {
            val customerId = list[it].customerId
            // The confirmation dialog appears only once loadPhone hands back a number for this
            // row's customerId; the call starts only after the user confirms.
            loadPhone(customerId) {phone->
                UIDialog.show(activity,"是否拨打电话 $phone ？",object : CallBack {
                    override fun run() {
                        SysUtil.callDelay(activity,phone)
                    }
                })
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) {
            // The same DisplayModel.menuEpdEdit flag gates both edit and apply, and without it the
            // tap only shows a toast.
            if(DisplayModel.menuEpdEdit){
                startActivity(Intent(activity,EpdUpdateActivity::class.java)
                    .putExtra("id",list[it].id))
            }else{
                toast("无编辑E分期征信权限")
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.buttonApply) {
            if(DisplayModel.menuEpdEdit){
                startActivity(Intent(activity,EpdApplyActivity::class.java)
                    .putExtra("id",list[it].id))
            }else{
                toast("无编辑E分期征信权限")
            }
        }
    }

    override fun getHint(): String {
        return "请输入客户姓名/手机号/证件号码"
    }

    override fun getKey(): String {
        return "customerInfo"
    }

    /**
     * This endpoint and the key above are handed to the base class, which performs the search
     * request.
     */
    override fun getLoadUrl(): String {
        return "/system/eCredit/search/list"
    }
}
