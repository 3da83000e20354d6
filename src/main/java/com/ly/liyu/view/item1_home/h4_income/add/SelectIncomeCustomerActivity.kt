/*
 * Customer picker built on SelectSearchActivity. It supplies the search hint, title, key, load
 * path, row adapter and row parser, and wires two list interactions. Tapping a row's child view
 * asks for confirmation before dialling that customer's phone. Tapping the row itself opens
 * IncomeAddActivity with the customer's product, order, customer id and business code, then closes
 * the picker.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.view.base.SelectSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import java.util.ArrayList

class SelectIncomeCustomerActivity : SelectSearchActivity<SelectIncomeCustomerBean>() {

    override fun getHint() = "请输入客户姓名/证件号码"

    override fun getTitleString() = "选择客户"

    override fun getKey() = "customer"

    override fun getLoadUrl() = "/system/credit/getCreditCustomerByType"

    override fun initEvent(recyclerView: RecyclerView) {

        recyclerView.addOnItemChildClickListener { position ->
            val phone = list[position].phone
            UIDialog.show(activity, "是否拨打电话 $phone ？", object : CallBack {
                override fun run() {
                    SysUtil.callDelay(activity, phone)
                }
            })
        }

        // The delayed item-click listener is used for navigation, while phone taps go through the
        // separate child listener above.
        recyclerView.addDelayItemClickListener { position ->
            val it = list[position]
            startActivity(
                Intent(activity, IncomeAddActivity::class.java)
                    .putExtra("productId", it.productId)
                    .putExtra("orderId", it.orderId)
                    .putExtra("customerId", it.id)
                    .putExtra("businessCode", it.busiCode)
            )
            // Finishing removes the picker from the back stack, so pressing back from the income
            // form does not return to this list.
            finish()
        }
    }

    override fun getAdapter(list: ArrayList<SelectIncomeCustomerBean>) =
        SelectIncomeCustomerAdapter(list)

    override fun getBean(json: Json) = SelectIncomeCustomerBean(json)
}
