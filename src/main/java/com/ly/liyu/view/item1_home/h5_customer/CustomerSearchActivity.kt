/*
 * Configures the shared BaseSearchActivity for customers by supplying the bean parser, adapter,
 * load URL, query key name and hint text. It also wires row clicks: tapping a row opens
 * CustomerInfoActivity with that customer's id. Tapping a child view asks for confirmation, then
 * dials the customer's phone.
 */
package com.ly.liyu.view.item1_home.h5_customer

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.view.base.BaseSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class CustomerSearchActivity : BaseSearchActivity<CustomerBean>() {
    override fun getBean(json: Json) = CustomerBean(json)
    override fun getAdapter(list: ArrayList<CustomerBean>) = CustomerAdapter(list)
    override fun getLoadUrl() = "/system/customer/findCustomerList?needUser=true"
    override fun getKey() = "queryTerms"
    override fun getHint() = "用户姓名/手机号/身份证号"

    override fun onInit(recyclerView: RecyclerView) {
        recyclerView.addDelayItemClickListener {
            startActivity(Intent(activity, CustomerInfoActivity::class.java).putExtra("id", list[it].id))
        }
        // The child-click position indexes the same list as row clicks, so the phone belongs to
        // the tapped customer.
        recyclerView.addOnItemChildClickListener { position ->
            val phone = list[position].phone
            // The call is placed only when the dialog is confirmed.
            UIDialog.show(activity, "是否拨打电话 $phone ？") {
                SysUtil.callDelay(activity, phone)
            }
        }
    }

}
