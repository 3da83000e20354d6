/*
 * Shows vehicle valuation details for an order whose number arrives as the "id" extra. onCreate
 * stores that extra, then loadData posts it as orderNo. On success, init copies fields of the
 * response data into the form views and wires the report button. On failure a toast shows instead.
 */
package com.ly.liyu.view.item1_home.h12_finance.info

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.net.WebActivity
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.getString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.kdj_info_activity.*

class KdjFinanceInfoActivity : BaseActivity() {
    // Order number from the launching intent, sent as orderNo. It is set in onCreate before
    // loadData runs.
    private var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.kdj_info_activity)
        val stringExtra = intent.getStringExtra("id")
        id = stringExtra
        loadData()
    }

    private fun init(json: Json) {
        // Both prices are read as numbers and turned into text through getString rather than
        // copied as strings.
        formEvalPrice.text = json.optDouble("eval_price").getString()
        formModelPrice.text = json.optDouble("model_price").getString()
        formModelName.text = json.optString("model_name")
        formVin.text = json.optString("vin")
        formCity.text = json.optString("city")
        formRegDate.text = json.optString("reg_date")
        formMile.text = json.optString("mile")
        formTransferTimes.text = json.optString("transfer_times")
        formLiter.text = json.optString("liter")
        // Only a liter_turbo value of 1 shows the yes label. A value of 0 or any other value shows
        // the none label.
        formTurbo.text = if (json.optInt("liter_turbo") == 1) "是" else "无"
        formPower.text = json.optString("power")
        formMakeDate.text = json.optString("make_date")
        formEngineNo.text = json.optString("engine_no")
        formCarNumber.text = json.optString("car_number")
        formColor.text = json.optString("color")
        formCarStatus.text = json.optString("car_status")
        // Codes 1 to 5 map to fixed usage labels. For example, 3 shows the lease label, while 0, 6
        // or any other value falls through to the other label.
        formSFS.text =
            when (json.optInt("switch_from_service")) {
                1 -> "营转非"
                2 -> "非营运"
                3 -> "租赁"
                4 -> "营运"
                5 -> "警用"
                else -> "其他"
            }
        formAccidentType.text = json.optString("accident_type")
        //跳转详细报告
        val reportUrl = json.optString("report_url")
        buttonInfo.setDelayClickListener {
            startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra("name", "详细报告")
                    .putExtra("url", reportUrl)
            )
        }
    }

    // init runs only when the response reports success. Otherwise the server message is toasted,
    // and the form keeps whatever it showed before.
    private fun loadData() {
        progress.show()
        httpPost("/system/order/getCarInfoByExternalOrderNo")
            .param("orderNo", id)
            .error(object : StringCallBack {
                override fun logic(json: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    progress.cancel()
                    if (netBean.success) {
                        init(netBean.data)
                    } else
                        toast(netBean.msg)
                }
            })
    }
}
