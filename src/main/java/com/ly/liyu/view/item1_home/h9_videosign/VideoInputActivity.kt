/*
 * Collects a loan amount and then starts a face-sign order through FaceSignKit. onCreate reads the
 * intent's "json" extra into a Json wrapper and pre-fills the amount form from its loanAmount. The
 * confirm button checks the form, stores the entered amount and builds an OrderConfig. That config
 * combines json fields with a client list converted from clientInfoArray. The json field is only
 * assigned in onCreate, so the button's click path depends on onCreate having run first.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import android.os.Bundle
import android.widget.EditText
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.google.gson.reflect.TypeToken
import com.ly.liyu.R
import com.qualevel.facesignlibrary.FaceSignKit
import com.qualevel.facesignlibrary.bean.ClientBean
import com.qualevel.facesignlibrary.bean.OrderConfig
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.getStringExtra
import com.fennetra.ext.app.testForm
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.video_input_activity.*

class VideoInputActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_input_activity)
        // The kit is initialised on creation, well before enterOrder, which only runs after a
        // button click.
        FaceSignKit.init(activity)
        json = Json(getStringExtra("json"))
        loanAmountToSale = json.optString("loanAmount")
        if (loanAmountToSale.isNotEmpty()) {
            formLoan.text = loanAmountToSale
            (formLoan.getViewText() as EditText).setSelection(loanAmountToSale.length)
        }
        initEvent()
    }

    private var loanAmountToSale = ""

    private lateinit var json: Json

    private fun initEvent() {
        buttonOk.setDelayClickListener {
            safe {
                // The form is checked before its value is read and the order is started.
                formLoan.testForm(toast)
                loanAmountToSale = formLoan.getString()
                toStart()
            }
        }
    }

    // isFinish defaults to false, so a button click starts the order and leaves this screen open;
    // finish runs only when true is passed.
    private fun toStart(isFinish: Boolean = false) {
        startFaceSignOrder(isFinish)
        if (isFinish) finish()
    }

    private fun startFaceSignOrder(isFinish: Boolean) {
        val orderConfig = OrderConfig()
        orderConfig.loginKey = json.optString("loginKey")
        orderConfig.guarantee = json.optString("guarantee")
        orderConfig.guaranteeCode = json.optString("guaranteeCode")
        orderConfig.orderNumber = json.optString("busiCode")
        orderConfig.loanBank = json.optString("loanBank")
        orderConfig.businessCode = "01"
        orderConfig.loanMoney = loanAmountToSale
        // The TypeToken keeps the element type, so the array is parsed into this package's
        // ClientTypeBean objects rather than untyped maps.
        val clientArray = JsonUtil.fromJson<ArrayList<ClientTypeBean>>(json.optArray("clientInfoArray").toString(), object : TypeToken<ArrayList<ClientTypeBean>>() {})
        val clientTypeArray = ArrayList<com.qualevel.facesignlibrary.bean.ClientTypeBean>()
        clientArray.forEach {
            val clientType = com.qualevel.facesignlibrary.bean.ClientTypeBean()
            // A missing clientType falls back to 1, and a missing relationId falls back to 0
            // below.
            clientType.clientType = it.clientType ?: 1
            clientType.clientTypeStr = it.clientTypeStr
            val clientBean = ClientBean()
            clientBean.clientCardNo = it.clientCardNo
            clientBean.clientName = it.clientName
            clientBean.relationId = it.relationId ?: 0
            clientBean.relationStr = it.relationStr
            // Each parsed entry becomes its own library ClientTypeBean holding a one-client list,
            // so three entries give three types with one client each.
            clientType.clientInfoArray = mutableListOf(clientBean)
            clientTypeArray.add(clientType)
        }
        orderConfig.setClientTypeArray(clientTypeArray)
        FaceSignKit.enterOrder(activity, orderConfig)
    }
}
