/*
 * Salesman search-and-pick screen built on SelectSearchActivity, searching by name or phone
 * through the business user endpoint. Tapping a child view in a row asks whether to call that
 * salesman's phone and dials only on confirmation. Tapping the row returns id, name and the full
 * Json record under data as an OK result, then closes the screen.
 */
package com.ly.liyu.view.pub.form.select

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.view.base.SelectSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class SelectSalesmanActivity : SelectSearchActivity<SelectSalesmanBean>() {
    override fun getTitleString() = "选择业务员"
    override fun getLoadUrl() = "/system/order/getBusinessUser"
    override fun getKey() = "businessUser"
    override fun getHint() = "请输入业务员姓名/手机号"

    override fun getAdapter(list: ArrayList<SelectSalesmanBean>) = SelectSalesmanAdapter(list)

    override fun initEvent(recyclerView: RecyclerView) {
        recyclerView.addOnItemChildClickListener { position ->
            val phone = list[position].phone
            UIDialog.show(activity, "是否拨打电话 $phone ？") { SysUtil.callDelay(activity, phone) }
        }
        recyclerView.addDelayItemClickListener { position ->
            setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("id", list[position].id)
                            .putExtra("name", list[position].name)
                            .putExtra("data", list[position].json.toString()))
            finish()
        }
    }

    override fun getBean(json: Json) = SelectSalesmanBean(json)

}
