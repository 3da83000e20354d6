/*
 * Shows the detail screen for one evaluation order, whose status and order id come from the
 * launching intent. onCreate titles the toolbar by status and calls loadData, which hides the
 * content, shows the loading dialog and requests the order detail. On success, initData reveals
 * the content and the status-specific section, then fills the form, photo grid and video. Only for
 * status 3 does a second config request run, and its flags decide whether initTopData shows custom
 * prices and initCalculator adds the toolbar button. The loading dialog is shared state that is
 * shown once and dismissed in whichever callback runs.
 */
package com.ralrevel.common_eval_sdk.packages.detail

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.component.SDKWebActivity
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.packages.preview.PicPreviewActivity
import com.ralrevel.common_eval_sdk.packages.preview.VideoPreviewFragment
import com.ralrevel.common_eval_sdk.util.addOnItemClickListener
import com.ralrevel.common_eval_sdk.util.createAdapter
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.setDelayClickListener
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.util.JsonUtil

import java.io.Serializable

import kotlinx.android.synthetic.main.common_eval_sdk_activity_normal_detail.*

import org.json.JSONArray
import org.json.JSONObject

class SDKNormalDetailActivity : SDKBaseActivity() {

    /**
     * Created in onCreate before loadData runs, because the request callbacks dismiss it and a
     * lateinit read before assignment throws.
     */
    lateinit var loading: LoadingDialog
    /**
     * Defaults to 1 when the intent has no "status" extra; it picks both the toolbar title and the
     * section initData reveals.
     */
    private var status = 1
    private var order_id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_normal_detail)
        status = intent.getIntExtra("status", 1)
        // Must be set before loadData, which sends it as the "order_id" request parameter.
        order_id = intent.getStringExtra("order_id")
        initToolBar(OrderBean.getStatusName(status))
        loading = LoadingDialog(this)
        loadData()
    }

    private fun loadData() {
        // Kept hidden until initData runs, so a failed or unparsable response leaves only the
        // toolbar and a toast.
        layoutContent.setVisible(false)
        loading.show()
        safe {
            HttpUtil.Builder("/liyu-sdk/order_detail")
                    .target(KDJHttpTarget)
                    .params("order_id", order_id)
                    .failure { _, msg, _ ->
                        loading.dismiss()
                        toast(msg)
                    }
                    .success {
                        loading.dismiss()
                        val model = BaseModel(it)
                        // Data is parsed only when the model reports success; if it cannot become
                        // a JSON object, a toast is shown instead of calling initData.
                        if (model.isSuccess(this)) {
                            JsonUtil.toJSONObject(model.data)?.let {
                                initData(it)
                            } ?: toast("数据解析出错")
                        }
                    }.get()
        }
    }

    private fun initData(json: JSONObject) {
        layoutContent.setVisible(true)
        // -1: rejected, 1: under evaluation, 3: completed
        when(status) {
            -1 -> {
                text_reason.setVisible(true)
                text_reason.text = "拒评原因：${json.optString("over_remark")}"
            }
            1 -> {
                layout_eval.setVisible(true)
            }
            3 -> {

                val accidentType = getString(json.optString("accident_type"))
                val accidentDetail = getString(json.optString("accident_detail"))
                val priceArray = json.optJSONArray("custom_price")

                // Either non-empty field alone is enough to reveal layout_complete, and each field
                // shows only its own text view.
                if (accidentType.isNotEmpty()) {
                    layout_complete.setVisible(true)
                    text_accident_type.setVisible(true)
                    text_accident_type.text = accidentType
                }

                if (accidentDetail.isNotEmpty()) {
                    layout_complete.setVisible(true)
                    text_accident_detail.setVisible(true)
                    text_accident_detail.text = accidentDetail
                }

                // The config is fetched per order channel, so the price rows and calculator appear
                // only after this second response arrives.
                HttpUtil.Builder("/liyu-sdk/config")
                        .target(KDJHttpTarget)
                        .params("eval_channel", json.optString("channel_id"))
                        .failure { _, message, _ ->
                            loading.dismiss()
                            toast(message)
                        }
                        .success {
                            val model = BaseModel(it)
                            if (model.isSuccess(KDJSdk.getInstance().context, true)) {
                                val jsonObject = JsonUtil.toJSONObject(model.data)

                                // optInt gives 0 for a missing key, so a missing flag counts as
                                // hidden, and only the value 1 enables the feature.
                                val showPrice = jsonObject.optInt("show_price") == 1
                                val showCalculation = jsonObject.optInt("show_calculation") == 1

                                // priceArray and the eval price come from the order detail
                                // response captured above, not from the config response.
                                initTopData(priceArray,showPrice)

                                val evalPrice = json.optString("eval_price")
                                initCalculator(evalPrice,showCalculation)

                            }
                        }.post()
            }
        }

        form_series.setText(getString(json.optString("brand_series")))
        form_vin.setText(getString(json.optString("vin")))
        form_location.setText(getString(json.optString("location")))
        form_mile.setText(getString(json.optString("mile_age")))
        // For a type of "A" the tail becomes "万公里(A)"; an empty type yields "()", which is cleared
        // so the tail is just the unit.
        var details = "(${getString(json.optString("mile_age_type"))})"
        if (details == "()") details = ""
        form_mile.setTail("万公里$details")
        form_presell_price.setText(getString(json.optString("presell_price")))
        form_guide_price.setText(getString(json.optString("guide_price")))
        form_channel_name.setText(getString(json.optString("channel_name")))
        form_channel_order_id.setText(getString(json.optString("eval_channel_order_id")))

        // A missing "photos" array makes initRecyclerPhoto return at once, leaving the grid
        // without a layout manager or adapter.
        initRecyclerPhoto(json.optJSONArray("photos"))

        // A missing "video" object passes null, which hides the video section.
        initVideo(json.optJSONObject("video")?.optString("video_url"))

        form_id.setText(getString(json.optString("order_no")))
        form_time.setText(getString(json.optString("add_time")))
    }

    /**
     * When show is false, the toolbar's right text keeps its layout text and gets no click
     * listener.
     */
    private fun initCalculator(price:String,show:Boolean) {
        if (!show) return

        tv_right.text = "贷款计算器"

        tv_right.setDelayClickListener {

            // The eval price is appended unchanged as the fullAmount query value of the page
            // opened in the web screen.
            startActivity(
                    Intent(this, SDKWebActivity::class.java).putExtra("url", "http://loan-calculator.example/h5pages/H5pages/kdjCalculator?fullAmount=" + price).putExtra("name", "贷款计算器")
            )
        }
    }

    /**
     * Only indexes 0 to 2 are read; a missing or non-object entry makes optJSONObject return null,
     * so that row stays hidden. With two entries, rows 0 and 1 show and row 2 does not.
     */
    private fun initTopData(customPrice: JSONArray?,show:Boolean) {
        if (!show) return

        customPrice?.optJSONObject(0)?.apply {

            layout_complete.setVisible(true)
            layout_price.setVisible(true)

            text_price_name0.text = optString("label")
            text_price0.text = optString("value")
        }

        customPrice?.optJSONObject(1)?.apply {

            layout_price1.setVisible(true)

            text_price_name1.text = optString("label")
            text_price1.text = optString("value")
        }

        customPrice?.optJSONObject(2)?.apply {

            layout_price2.setVisible(true)

            text_price_name2.text = optString("label")
            text_price2.text = optString("value")
        }
    }

    private fun initRecyclerPhoto(js: JSONArray?) {
        js ?: return

        // Each pair holds a category label first and a picture url second, matching the order of
        // the array.
        val dataList = arrayListOf<Pair<String, String>>()

        js.forEach {
            dataList.add(Pair(it.optString("category"), it.optString("pic_url")))
        }

        recyclerPhoto.layoutManager = GridLayoutManager(this, 2)
        recyclerPhoto.adapter = createAdapter(R.layout.common_eval_sdk_item_detail_image, dataList) { _, itemView, bean ->
            itemView.findViewById<TextView>(R.id.textName).text = bean.first
            val imageLoader = KDJSdk.getInstance().imageLoader
            // If no image loader is set on the SDK, the label still shows but the image is not
            // loaded.
            imageLoader?.display(this, bean.second, itemView.findViewById<ImageView>(R.id.imageView))
        }

        // The tapped position and the whole list are passed on, so the preview starts at the
        // tapped picture.
        recyclerPhoto.addOnItemClickListener { position ->
            startActivity(
                    Intent(this, PicPreviewActivity::class.java)
                            .putExtra("image_index", position)
                            .putExtra("image_list", dataList as Serializable)
            )
        }
    }

    private fun initVideo(path: String?) {
        // What counts as present here depends on notNull; otherwise the section is hidden.
        if (path.notNull()) {

            layout_video.setVisible(true)

            // replace keeps a single preview fragment in frameVideo.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.frameVideo, VideoPreviewFragment.getInstance(path))
                    .commit()
        } else {
            layout_video.setVisible(false)
        }
    }
}
