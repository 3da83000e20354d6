/*
 * Loads the car details for an order and shows them as read-only form rows, with a button that
 * opens the online report. onCreate reads the "id" extra, then loadData posts it as "orderNo"
 * while a progress dialog is shown. On a successful reply, init copies each JSON field into its
 * FormView and binds the report button to the returned "report_url".
 */
package com.ly.liyu.view.item1_home.h4_income.info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.net.WebActivity
import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.getString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.Json

class KdjInfoActivity : BaseActivity() {
	/**
	 * Stays empty until onCreate copies the "id" extra here, and is sent as the request's orderNo
	 * parameter.
	 */
	private var orderId = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.kdj_info_activity)
		// This must run before loadData, because the request reads orderId.
		orderId = intent.getStringExtra("id")
		loadData()
	}

	private fun init(json: Json) {
		findViewById<FormView>(R.id.formEvalPrice).setText(getString(json.optDouble("eval_price")))
		findViewById<FormView>(R.id.formModelPrice).setText(getString(json.optDouble("model_price")))

		findViewById<FormView>(R.id.formModelName).setText(json.optString("model_name"))
		findViewById<FormView>(R.id.formVin).setText(json.optString("vin"))
		findViewById<FormView>(R.id.formCity).setText(json.optString("city"))
		findViewById<FormView>(R.id.formRegDate).setText(json.optString("reg_date"))
		findViewById<FormView>(R.id.formMile).setText(json.optString("mile"))
		findViewById<FormView>(R.id.formTransferTimes).setText(json.optString("transfer_times"))
		findViewById<FormView>(R.id.formLiter).setText(json.optString("liter"))
		// Only a value of 1 selects the first label, and any other value selects the second.
		findViewById<FormView>(R.id.formTurbo).setText(if (json.optInt("liter_turbo") == 1) "是" else "无")
		findViewById<FormView>(R.id.formPower).setText(json.optString("power"))
		findViewById<FormView>(R.id.formMakeDate).setText(json.optString("make_date"))
		findViewById<FormView>(R.id.formEngineNo).setText(json.optString("engine_no"))
		findViewById<FormView>(R.id.formCarNumber).setText(json.optString("car_number"))
		findViewById<FormView>(R.id.formColor).setText(json.optString("color"))
		findViewById<FormView>(R.id.formCarStatus).setText(json.optString("car_status"))
		findViewById<FormView>(R.id.formSFS).setText(
			when (json.optInt("switch_from_service")) {
				1 -> "营转非"
				2 -> "非营运"
				3 -> "租赁"
				4 -> "营运"
				5 -> "警用"
				else -> "其他"
			}
		)
		findViewById<FormView>(R.id.formAccidentType).setText(json.optString("accident_type"))

		// The URL is read once when init runs, and each click passes that value to WebActivity
		// along with a fixed page title.
		val url = json.optString("report_url")
		findViewById<Button>(R.id.buttonInfo).setDelayClickListener {
			startActivity(Intent(activity as Context, WebActivity::class.java).putExtra("name", "详细报告").putExtra("url", url))
		}
	}

	private fun loadData() {
		progress.show()
		httpPost("/system/order/getCarInfoByExternalOrderNo")
			.param("orderNo", orderId)
			.error(object : StringCallBack {
				override fun logic(text: String) {
					// The dialog is cancelled in both the error and result callbacks, so it closes
					// whichever path the request takes.
					progress.cancel()
					toast("网络连接失败，请检查网络")
				}
			})
			.okBean(object : NetCallBack {
				override fun result(bean: NetBean) {
					progress.cancel()

					if (bean.success) {
						init(bean.data)
					} else {
						// On failure the server message is toasted and the form stays unfilled.
						toast(bean.msg)
					}
				}
			})
	}
}
