/*
 * Priced-vehicle search-and-pick screen built on SelectSearchActivity, loading from the vehicle
 * evaluation endpoint with the vehicle search key. Tapping a row returns its order number as id,
 * its model name as name, and the whole record as a string under data, then finishes.
 */
package com.ly.liyu.view.pub.form.select

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.ly.liyu.view.base.SelectSearchActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.json.Json

class SelectKdjActivity : SelectSearchActivity<SelectKdjBean>() {
    override fun getTitleString() = "选择定价车辆"
    override fun getLoadUrl() = "/system/order/vehicleEvaluation"
    override fun getKey() = "vehicle"
    override fun getHint() = "请输入车架号/发动机号/车牌号"

    override fun getAdapter(list: ArrayList<SelectKdjBean>) = SelectKdjAdapter(list)

    override fun initEvent(recyclerView: RecyclerView) {
        recyclerView.addDelayItemClickListener { position ->
            setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("id", list[position].id)
                            .putExtra("name", list[position].name)
                            .putExtra("data", list[position].json.toString()))
            finish()
        }
    }

    override fun getBean(json: Json) = SelectKdjBean(json)

}
