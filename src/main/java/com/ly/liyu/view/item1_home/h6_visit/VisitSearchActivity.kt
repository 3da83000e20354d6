/*
 * Searches home visits by reusing BaseSearchActivity. This class supplies the VisitBean parser,
 * the VisitAdapter, the hint, the load URL and the key "customer". onInit adds three handlers: a
 * row click that picks a screen by status, a phone button that looks up the number and asks before
 * dialling, and an edit button gated by the same permission flag as the row click.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.content.Intent

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class VisitSearchActivity : BaseSearchActivity<VisitBean>() {
    override fun getAdapter(list: ArrayList<VisitBean>) = VisitAdapter(list)
    override fun getBean(json: Json) = VisitBean(json)

    override fun getHint() = "请输入姓名/证件号码/手机号"
    override fun getLoadUrl() = "/system/homeVisit/searchForSalesman"

    override fun getKey() = "customer"

    override fun onInit(recyclerView: RecyclerView) {

        // Statuses "5" and "7" open the edit form, and only when DisplayModel.menuVisitEdit is
        // true. Every other status opens the read-only VisitInfoActivity. Example: status "7"
        // without the permission shows a toast and starts nothing.
        recyclerView.addDelayItemClickListener { pos ->
            startActivity(
                when (list[pos].status) {
                    "5", "7" -> {
                        if (DisplayModel.menuVisitEdit) {
                            Intent(activity, VisitAddActivity::class.java)
                                .putExtra("id", list[pos].id)
                                .putExtra("status", list[pos].status)
                        } else {
                            toast("无编辑家访权限")
                            // Returning from the lambda skips startActivity, because this branch
                            // has no intent to start.
                            return@addDelayItemClickListener
                        }
                    }
                    else -> {
                        Intent(activity, VisitInfoActivity::class.java)
                            .putExtra("id", list[pos].id)
                    }
                }
            )
        }

        // The number is fetched by customerId through loadPhone. The call is placed only when the
        // confirmation dialog's callback runs.
        recyclerView.addOnItemChildClickListener(R.id.textPhone) { p ->
            loadPhone(list[p].customerId) { phone ->
                UIDialog.show(activity, "是否拨打电话 $phone ？", object : CallBack {
                    override fun run() {
                        SysUtil.callDelay(activity, phone)
                    }
                })
            }
        }

        // Unlike the row click, this button does not check status; it only checks the edit
        // permission.
        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) { pos ->
            if (DisplayModel.menuVisitEdit) {
                startActivity(
                    Intent(activity, VisitAddActivity::class.java)
                        .putExtra("id", list[pos].id)
                        .putExtra("status", list[pos].status)
                )
            } else toast("无编辑家访权限")

        }

    }

}
