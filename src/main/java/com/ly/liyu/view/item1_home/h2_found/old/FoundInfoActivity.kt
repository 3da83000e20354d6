/*
 * Shows the credit materials of one order. On create it takes the order id from the intent, posts
 * it to the material endpoint and fills the read-only form fields from the response. Each customer
 * in customerInfos is routed by customerType. The loaner fills its own field and keeps its id and
 * import flag, while guarantors and co-payers become rows in two lists shown in one reused
 * sub-layout. Every click, on the loaner field or on a row, opens either the web report page when
 * that customer's report was imported, or the completion screen in info mode, and passes the
 * customer's JSON and type.
 */
package com.ly.liyu.view.item1_home.h2_found.old

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.httpPost
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.FoundWebActivity
import com.ly.liyu.view.pub.TextSignAdapter
import com.ly.liyu.view.pub.TextSignBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.ext.view.tagString
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.found_info_activity.*

import java.util.ArrayList

class FoundInfoActivity : BaseActivity() {
    /**
     * Co-payer rows (customerType 3). They are filled in initData before the adapter is built over
     * this same list, so the count and rows reflect the loaded data.
     */
    private val list1 = ArrayList<TextSignBean>()
    /**
     * Guarantor rows (customerType 2), filled and shown the same way as list1.
     */
    private val list2 = ArrayList<TextSignBean>()
    /**
     * Set only when the loaner entry carries creditReportStatus. Otherwise it stays empty and
     * loanerIsReportImport stays false, so a loaner click opens the completion screen, not the
     * report URL.
     */
    private var loanerCustomerId = ""
    private var loanerIsReportImport = false
    /**
     * Order key sent to the material request and put into every report URL.
     */
    private var orderId = ""
    private lateinit var recyclerView1: RecyclerView
    private lateinit var recyclerView2: RecyclerView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_info_activity)
        orderId = intent.getStringExtra("id")
        formLoanType.setVisible(false)
        loadData()
    }

    private fun loadData() {
        // The progress dialog is cancelled in both the error and the ok branch, so it never stays
        // up after the request ends.
        progress.show()
        httpPost("/system/oCredit/material")
            .param("orderId", orderId)
            .error { progress.cancel();toast("网络连接失败，请检查网络") }
            .okBean { bean ->
                progress.cancel()
                // Only a successful response reaches initData. Otherwise the server's message is
                // toasted and the form stays empty.
                if (bean.success) {
                    initData(bean.data)
                } else {
                    toast(bean.msg)
                }
            }
    }

    private fun initData(data: Json) {
        formProduct.setText(data.optString("productName"))
        formBank.setText(data.optString("bankLabel"))
        formSignType.setText(data.optString("signWayLabel"))
        formBusinessType.setText(data.optString("businessTypeLabel"))
        formBusinessMode.setText(data.optString("businessModeLabel"))
        formLocation.setText(data.optString("applyCityDesc"))
        // Entries whose customerType is not 1, 2 or 3 fall through the when and are ignored.
        data.optArray("customerInfos").forEach {
            // 1: loaner, 2: guarantor, 3: co-payer
            when (it.optInt("customerType")) {
                1 -> {
                    formLoanerData.setText(it.optString("name"))
                    // The whole loaner JSON is kept on the view so the click handler can read it
                    // back through tagString and forward it as the "data" extra.
                    formLoanerData.tag = it.toString()
                    if (it.has("creditReportStatus")) {
                        loanerCustomerId = it.optString("id")
                        loanerIsReportImport = it.optInt("isReportImport") == 1
                        // The status label is shown only when it is non-empty, so a blank status
                        // hides the sign entirely.
                        textLoanerSign.text = it.optString("creditReportStatusLabel").apply {
                            textLoanerSign.setVisible(length > 0)
                        }
                    }
                }
                2 -> list2.add(TextSignBean(it.getString("name") + "-材料", it.toString()))
                3 -> list1.add(TextSignBean(it.getString("name") + "-材料", it.toString()))
            }
        }
        // The listener reads loanerIsReportImport and loanerCustomerId when it is clicked, after
        // the loop above has set them.
        formLoanerData.setDelayClickListener {
            if (loanerIsReportImport) {
                startActivity(
                    Intent(activity, FoundWebActivity::class.java)
                        .putExtra("name", "征信结果")
                        .putExtra(
                            "url",
                            "$BASE_REPORT/assets/h5/creditMaterial?customerId=$loanerCustomerId&orderId=$orderId&Authorization=${SharedManager.getString("token")}"
                        )
                        .putExtra("isEpd", false)
                        .putExtra("type", 1)
                        .putExtra("data", formLoanerData.tagString)
                )
            } else {
                // For a loaner without an imported report, this passes type 1 and the stored JSON,
                // with isInfo true.
                startActivity(
                    Intent(activity, FoundCompleteActivity::class.java)
                        .putExtra("isInfo", true)
                        .putExtra("type", 1)
                        .putExtra("data", formLoanerData.tagString)
                )
            }
        }
        // The type argument 3 matches the customerType of the rows in list1 and is forwarded as
        // the "type" extra when a row is clicked.
        recyclerView1 = layoutDataAddPayer.initDadaAddLogic(
            R.mipmap.found_epd_2,
            "共同还款人征信材料",
            list1,
            3
        )
        recyclerView2 = layoutDataAddGuarantor.initDadaAddLogic(
            R.mipmap.found_epd_3,
            "担保人征信材料",
            list2,
            2
        )
    }

    /**
     * Configures one section container by finding its children through shared ids, so the same
     * sub-layout serves both the co-payer and the guarantor section.
     */
    private fun View.initDadaAddLogic(
        resId: Int,
        title: String,
        array: ArrayList<TextSignBean>,
        type: Int
    ): RecyclerView {
        val imageIco = findViewById<ImageView>(R.id.imageIco)
        val textTitle = findViewById<TextView>(R.id.textTitle)
        val textCount = findViewById<TextView>(R.id.textCount)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(resId)
        textTitle.text = title
        // The count is written once at setup, and a section with zero rows hides its count.
        textCount.text = array.size.toString()
        textCount.setVisible(array.size > 0)
        recyclerView.init(activity)
        recyclerView.adapter = TextSignAdapter(activity, array)
        // The position indexes the same list the adapter displays. The bean's isReportImport
        // chooses between the report page and the completion screen.
        recyclerView.addDelayItemClickListener { position ->
            if (array[position].isReportImport) {
                val customerId = array[position].customerId
                startActivity(
                    Intent(activity, FoundWebActivity::class.java)
                        .putExtra("name", "征信结果")
                        .putExtra(
                            "url",
                            "$BASE_REPORT/assets/h5/creditMaterial?customerId=$customerId&orderId=$orderId&Authorization=${SharedManager.getString(
                                "token"
                            )}"
                        )
                        .putExtra("isEpd", false)
                        .putExtra("type", type)
                        .putExtra("data", array[position].data)
                )
            } else {
                startActivity(
                    Intent(activity, FoundCompleteActivity::class.java)
                        .putExtra("isInfo", true)
                        .putExtra("type", type)
                        .putExtra("data", array[position].data)
                )
            }
        }
        // The returned RecyclerView is stored in recyclerView1 or recyclerView2.
        return recyclerView
    }
}
