/*
 * Runs the search for credit orders. It supplies BaseSearchActivity with the list endpoint, hint,
 * query key, bean factory and adapter, and onInit attaches the click handlers. A row click opens
 * FoundInfoActivity for that row's id. The phone, edit and apply child views act on the same row
 * through list[position]. Edit and apply open their screens only while DisplayModel.menuFoundEdit
 * is true, and otherwise show a toast.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseSearchActivity
import com.ly.liyu.view.item1_home.h2_found.FoundAdapter
import com.ly.liyu.view.item1_home.h2_found.FoundBean
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

import java.util.ArrayList

class FoundSearchActivity : BaseSearchActivity<FoundBean>() {
    override fun getLoadUrl() = "/system/oCredit/search/list"
    override fun getHint(): String = "请输入客户姓名/手机号/证件号码"
    override fun getKey(): String = "customerInfo"
    override fun getBean(json: Json) = FoundBean(json)
    override fun getAdapter(list: ArrayList<FoundBean>) = FoundAdapter(list)
    override fun onInit(recyclerView: RecyclerView) {
        // Each handler indexes list by the clicked position, so it relies on the base class list
        // matching what the adapter shows.
        recyclerView.addDelayItemClickListener { position ->
            startActivity(
                Intent(activity, FoundInfoActivity::class.java)
                    .putExtra("id", list[position].id)
            )
        }
        recyclerView.addOnItemChildClickListener(R.id.textPhone) { position ->
            val customerId = list[position].customerId
            // The phone is fetched by customerId first. The call is placed only after the user
            // confirms the dialog.
            loadPhone(customerId) { phone ->
                UIDialog.show(activity, "是否拨打电话 $phone ？", object : CallBack {
                    override fun run() {
                        SysUtil.callDelay(activity, phone)
                    }
                })
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) { position ->
            if (DisplayModel.menuFoundEdit) {
                startActivity(
                    Intent(activity, FoundUpdateActivity::class.java)
                        .putExtra("id", list[position].id)
                )
            } else {
                toast("无编辑老系统征信权限")
            }
        }
        recyclerView.addOnItemChildClickListener(R.id.buttonApply) { position ->
            if (DisplayModel.menuFoundEdit) {
                startActivity(
                    Intent(activity, FoundApplyActivity::class.java)
                        .putExtra("id", list[position].id)
                )
            } else {
                toast("无编辑老系统征信权限")
            }
        }
    }

}
