/*
 * Car-dealer search-and-pick screen built on SelectSearchActivity. Its overrides supply the title,
 * load endpoint, search key, hint, adapter and the parsing of each Json record into a
 * SelectDealerBean. Tapping a child view in a row offers to call that dealer's phone. Tapping the
 * row itself returns the dealer's id and name as an OK result and closes the screen.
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

class SelectDealerActivity : SelectSearchActivity<SelectDealerBean>() {
    override fun getTitleString() = "选择车商"
    override fun getLoadUrl() = "/system/order/getCarCoop"
    override fun getKey() = "institution"
    override fun getHint() = "请输入车商名称"

    override fun getAdapter(list: ArrayList<SelectDealerBean>) = SelectDealerAdapter(list)

    override fun initEvent(recyclerView: RecyclerView) {
        recyclerView.addOnItemChildClickListener { position ->
            val phone = list[position].phone
            // The number is dialed only if the user confirms this dialog.
            UIDialog.show(activity, "是否拨打电话 $phone ？") {
                SysUtil.callDelay(activity, phone)
            }
        }
        recyclerView.addDelayItemClickListener { position ->
            setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("id", list[position].id).putExtra("name", list[position].name))
            finish()
        }
    }

    override fun getBean(json: Json) = SelectDealerBean(json)

}
