/*
 * Customer picker screen built on `SelectSearchActivity`. It supplies the title, the endpoint, the
 * key, the search hint, the bean factory and the adapter. Tapping a row's phone field asks for
 * confirmation and then places a call. Tapping the row itself opens `FinanceAddActivity` with that
 * customer's details and closes the picker.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.view.base.SelectSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

/**
 * 选择客户
 */
class SelectFinanceCustomerActivity : SelectSearchActivity<SelectFinanceCustomerBean>() {

    override fun getTitleString() = "选择客户"

    override fun getLoadUrl() = "/system/credit/getCreditCustomerByType"

    override fun getKey() = "customer"

    override fun getBean(json: Json) = SelectFinanceCustomerBean(json)

    override fun getAdapter(list: ArrayList<SelectFinanceCustomerBean>) =
        SelectFinanceCustomerAdapter(list)

    override fun initEvent(recyclerView: RecyclerView) {
        // These child clicks come only from `textPhone`, which the adapter registers in `convert`.
        recyclerView.addOnItemChildClickListener { i ->
            val phone = list[i].phone
            UIDialog.show(
                activity, "是否拨打电话 $phone ？",
                CallBack { SysUtil.callDelay(activity, phone) })
        }
        // The extras come from the bean at the tapped index, and `businessCode` is filled from
        // `busiCode`. `customerName` and `mobile` are the bean's duplicate copies of `name` and
        // `phone`.
        recyclerView.addDelayItemClickListener { i ->
            startActivity(Intent(activity, FinanceAddActivity::class.java)
                .putExtra("productId", list[i].productId)
                .putExtra("orderId", list[i].orderId)
                .putExtra("customerId", list[i].id)
                .putExtra("businessCode", list[i].busiCode)
                .putExtra("certificateNumber", list[i].certificateNumber)
                .putExtra("customerName", list[i].customerName)
                .putExtra("mobile", list[i].mobile)
            )
            // Finishing here takes the picker off the back stack, so going back from
            // `FinanceAddActivity` skips it.
            finish()
        }
    }

    override fun getHint() = "请输入客户姓名/证件号码"

}
