/*
 * Configures the shared search screen for these records. It queries the same endpoint as
 * BigDataActivity, sends the typed text under the key "customerInfo" and reuses BigDataBean and
 * BigDataAdapter. The row tap and call-button handling match the main list, so each result can
 * open its detail screen or start the phone-lookup and confirm-to-dial flow.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

class BigDataSearchActivity : BaseSearchActivity<BigDataBean>() {

    override fun getLoadUrl() = "/system/preLoan/list"

    override fun getBean(json: Json) = BigDataBean(json)

    override fun getAdapter(list: ArrayList<BigDataBean>) = BigDataAdapter(list)

    override fun getKey() = "customerInfo"

    override fun getHint() = "请输入客户姓名/证件号码/手机号"

    /**
     * The list used here is the search screen's inherited result list, indexed by the clicked
     * position.
     */
    override fun onInit(recyclerView: RecyclerView) {
        recyclerView.addDelayItemClickListener { i ->
            startActivity(Intent(activity, BigDataInfoActivity::class.java).putExtra("id", list[i].id))
        }
        recyclerView.addOnItemChildClickListener { i: Int ->
            val customerId = list[i].customerId
            loadPhone(customerId) { phone: String ->
                UIDialog.show(activity, "是否拨打电话 $phone ？") {
                    SysUtil.callDelay(activity, phone)
                }
            }
        }
    }

}
