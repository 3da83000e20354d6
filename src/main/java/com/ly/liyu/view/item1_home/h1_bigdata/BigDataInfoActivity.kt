/*
 * Shows big-data risk reports, either for every record of a customer or for one business record.
 * onCreate reads three intent extras, and init picks the request: a non-empty customerId posts to
 * the customer-detail endpoint and renders each array element; otherwise the business id is posted
 * to the detail endpoint and its single data object is rendered. initData inflates one card per
 * record, shows only the gamma, bairong, tongdun and fico sections whose keys exist in the JSON,
 * and appends the card to the root layout. Each request shows progress first and cancels it on
 * both the error and the response path.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.net.WebActivity
import com.ly.baselibrary.ui.AlphaImageTextView
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.HtmlTextView
import com.ly.baselibrary.ui.LabelTextView
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.visible
import com.fennetra.json.Json

class BigDataInfoActivity : BaseActivity() {

    /**
     * Starts empty, so a missing extra reads as an empty string, which init treats as no customer.
     */
    private var customerId = ""
    private var businessCode = ""
    private var id = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bigdata_info_activity)
        // The elvis fallback keeps all three fields non-null even when the launching intent omits
        // an extra.
        id = (intent.getStringExtra("id") ?: "")
        customerId = (intent.getStringExtra("customerId") ?: "")
        businessCode = (intent.getStringExtra("businessCode") ?: "")
        init()
    }

    private fun init() {
        // customerId takes precedence: if it is non-empty, the list request runs even when id was
        // also passed.
        if (customerId.length > 0) loadList()
        else loadData()
    }

    private fun loadList() {
        progress.show()
        httpPost("/system/preLoan/getCustomerDetail")
            .param("customerId", customerId)
            .param("businessCode", businessCode)
            .error {
                // Progress is cancelled on failure too, so the dialog never stays up after a
                // network error.
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }.okBean { bean ->
                progress.cancel()
                if (bean.success) {
                    // Each array element becomes its own card, in array order; an empty array adds
                    // no cards.
                    bean.array.forEach {
                        initData(it)
                    }
                } else
                    toast(bean.msg)
            }
    }

    private fun loadData() {
        progress.show()
        httpPost("/system/preLoan/detail")
            .param("businessId", id)
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }.okBean { bean ->
                progress.cancel()
                // The detail endpoint returns a single object, so exactly one card is built on
                // success.
                if (bean.success) initData(bean.data)
                else toast(bean.msg)
            }
    }

    fun initData(data: Json) {
        // Inflated without a parent and attached only at the end, so the card is filled completely
        // before it joins the screen.
        val item = layoutInflater.inflate(R.layout.bigdata_info_layout, null) as ViewGroup
        item.findViewById<FrameLayout>(R.id.layoutGamma).visible = false
        item.findViewById<FrameLayout>(R.id.layoutBairong).visible = false
        item.findViewById<FrameLayout>(R.id.layoutTongdun).visible = false
        item.findViewById<FrameLayout>(R.id.layoutFico).visible = false
        // These lookups go to the activity, not the card, so with several records the name and ID
        // number shown are those of the last record rendered.
        findViewById<FormView>(R.id.formName).setText(data.optString("customerName"))
        findViewById<FormView>(R.id.formIdCard).setText(data.optString("certificateNumber"))
        item.findViewById<LabelTextView>(R.id.textTime).setText(data.optString("createTime"))

        item.findViewById<FrameLayout>(R.id.layoutGamma).visible = data.has("gamma")
        // Each section's divider follows the section's own visibility, so a missing provider
        // leaves no stray line.
        item.findViewById<View>(R.id.lineGama).visible = item.findViewById<FrameLayout>(R.id.layoutGamma).visible
        val gamma = data.optJson("gamma")
        val gammaLabel = gamma.optString("resultLabel")
        // A label ending in 通过 counts as passed; this drives both the score circle drawable and
        // the result text colour.
        val isGammaPassed = gammaLabel.endsWith("通过")
        val gammaCount = gamma.optInt("count")
        // The warning count is green only when it is exactly 0; any other value, such as 1, is
        // red.
        item.findViewById<HtmlTextView>(R.id.textGammaWarn).set(
            "$gammaCount",
            if (gammaCount == 0) "#55d13a" else "#ff3333",
            HtmlTextView.Type.B
        )
        // The score is truncated, not rounded: 78.6 becomes "78".
        item.findViewById<BoldTextView>(R.id.textGammaScore).text =
            gamma.optDouble("score").toInt().toString()
        item.findViewById<BoldTextView>(R.id.textGammaScore)
            .setBackgroundResource(if (isGammaPassed) R.drawable.main_circle else R.drawable.red_circle)
        item.findViewById<BoldTextView>(R.id.textGammaResult).text = gamma.optString("resultLabel")
        item.findViewById<BoldTextView>(R.id.textGammaResult)
            .setTextColor(ColorUtil.getColor(if (isGammaPassed) R.color.green else R.color.red))
        // The listener captures this record's gamma object, so each card opens its own report URL
        // in WebActivity.
        item.findViewById<Button>(R.id.buttonGammaInfo).setDelayClickListener {
            startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra("name", "伽马详细报告")
                    .putExtra("url", gamma.optString("resultUrl"))
            )
        }

        item.findViewById<FrameLayout>(R.id.layoutBairong).visible = data.has("bairong")
        item.findViewById<View>(R.id.lineBairong).visible =
            item.findViewById<FrameLayout>(R.id.layoutBairong).visible
        val bairong = data.optJson("bairong")
        val bairongLabel = bairong.optString("resultLabel")
        val bairongCount = bairong.optInt("count")
        item.findViewById<HtmlTextView>(R.id.textBairongWarn).set(
            "$bairongCount",
            "#ff3333",
            HtmlTextView.Type.B
        )
        // The count text is always set, but its row appears only for a positive count; 0 hides it.
        item.findViewById<LinearLayout>(R.id.layoutBairongWarn).visible = bairongCount > 0
        // The first matching substring wins, so a label containing both 通过 and 复议 gets the first
        // signet; if no branch matches, this code sets no image.
        when {
            bairongLabel.contains("通过") ->
                item.findViewById<ImageView>(R.id.imageBairongSignet).setImageResource(R.mipmap.bigdata_pass_1)
            bairongLabel.contains("复议") ->
                item.findViewById<ImageView>(R.id.imageBairongSignet).setImageResource(R.mipmap.bigdata_pass_2)
            bairongLabel.contains("拒绝") ->
                item.findViewById<ImageView>(R.id.imageBairongSignet).setImageResource(R.mipmap.bigdata_pass_3)

        }
        val bairongScore1 = bairong.optInt("score")
        val bairongScore2 = bairong.optInt("cheatRuleScore")
        val bairongScore3 = bairong.optInt("cheatScore")
        val bairongScore4 = bairong.optInt("creditScore")
        item.findViewById<BoldTextView>(R.id.textBairongScore1).text = "${bairongScore1}分"
        item.findViewById<BoldTextView>(R.id.textBairongScore2).text = "${bairongScore2}分"
        item.findViewById<BoldTextView>(R.id.textBairongScore3).text = "${bairongScore3}分"
        item.findViewById<BoldTextView>(R.id.textBairongScore4).text = "${bairongScore4}分"
        // Thresholds differ per score: 80 is green but 81 is red here, 30 and 40 are the limits
        // for the next two scores.
        item.findViewById<BoldTextView>(R.id.textBairongScore1)
            .setTextColor(ColorUtil.getColor(if (bairongScore1 <= 80) R.color.green else R.color.red))
        item.findViewById<BoldTextView>(R.id.textBairongScore2)
            .setTextColor(ColorUtil.getColor(if (bairongScore2 <= 30) R.color.green else R.color.red))
        item.findViewById<BoldTextView>(R.id.textBairongScore3)
            .setTextColor(ColorUtil.getColor(if (bairongScore3 <= 40) R.color.green else R.color.red))
        // The credit score is the reverse case: higher is better, so 700 shows red and 701 shows
        // green.
        item.findViewById<BoldTextView>(R.id.textBairongScore4)
            .setTextColor(ColorUtil.getColor(if (bairongScore4 > 700) R.color.green else R.color.red))
        item.findViewById<Button>(R.id.buttonBairongInfo).setDelayClickListener {
            startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra("name", "百融详细报告")
                    .putExtra("url", bairong.optString("resultUrl"))
            )
        }

        item.findViewById<FrameLayout>(R.id.layoutTongdun).visible = data.has("tongdun")
        item.findViewById<View>(R.id.lineTongdun).visible =
            item.findViewById<FrameLayout>(R.id.layoutTongdun).visible
        val tongdun = data.optJson("tongdun")
        val tongdunLabel = tongdun.optString("resultLabel")
        // Tongdun uses the same pass rule as gamma: the label must end with 通过.
        val isTongdunPassed = tongdunLabel.endsWith("通过")
        val tongdunCount = tongdun.optInt("count")
        item.findViewById<HtmlTextView>(R.id.textTongdunWarn).set(
            "$tongdunCount",
            "#ff3333",
            HtmlTextView.Type.B
        )
        // As with bairong, the warning row is shown only when the count is greater than zero.
        item.findViewById<LinearLayout>(R.id.layoutTongdunWarn).visible = tongdunCount > 0
        item.findViewById<BoldTextView>(R.id.textTongdunScore).text =
            tongdun.optDouble("score").toInt().toString()
        item.findViewById<BoldTextView>(R.id.textTongdunScore)
            .setBackgroundResource(if (isTongdunPassed) R.drawable.main_circle else R.drawable.red_circle)
        item.findViewById<BoldTextView>(R.id.textTongdunResult).text =
            tongdun.optString("resultLabel")
        item.findViewById<BoldTextView>(R.id.textTongdunResult)
            .setTextColor(ColorUtil.getColor(if (isTongdunPassed) R.color.green else R.color.red))

        item.findViewById<FrameLayout>(R.id.layoutFico).visible = data.has("fico")
        item.findViewById<View>(R.id.lineFico).visible =
            item.findViewById<FrameLayout>(R.id.layoutFico).visible
        val fico = data.optJson("fico")
        item.findViewById<BoldTextView>(R.id.textFicoScore).text =
            fico.optDouble("score").toInt().toString()
        item.findViewById<BoldTextView>(R.id.textFicoScore)
            .setBackgroundResource(if (isTongdunPassed) R.drawable.main_circle else R.drawable.red_circle)
        // The reason text is set before the measuring pass below, so lineCount reflects its full
        // length.
        item.findViewById<TextView>(R.id.textFicoReason).text = fico.optString("reason")
        item.findViewById<AlphaImageTextView>(R.id.buttonExpand).setOnClickListener {
            // A maxLines above 9 means the text is currently expanded (1000), so this click
            // collapses it; otherwise it expands.
            if (item.findViewById<TextView>(R.id.textFicoReason).maxLines > 9) {
                item.findViewById<TextView>(R.id.textFicoReason).maxLines = 9
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand)
                    .setRightImage(R.mipmap.arrow_expand)
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand).text = "展开"
            } else {
                item.findViewById<TextView>(R.id.textFicoReason).maxLines = 1000
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand)
                    .setRightImage(R.mipmap.arrow_close)
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand).text = "收缩"
            }
        }
        // Lifting the limit before the posted check lets the layout measure the whole reason
        // instead of an already clipped one.
        item.findViewById<TextView>(R.id.textFicoReason).maxLines = 1000
        // Once laid out, collapse the reason to 9 lines and show the expand button only when it is longer
        item.findViewById<TextView>(R.id.textFicoReason).post {
            // Short reasons of up to 9 lines hide the mask and the expand button, so the toggle
            // above is never reachable for them.
            if (item.findViewById<TextView>(R.id.textFicoReason).lineCount <= 9) {
                item.findViewById<View>(R.id.viewMask).visible = false
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand).visible = false
            } else {
                item.findViewById<TextView>(R.id.textFicoReason).maxLines = 9
                item.findViewById<View>(R.id.viewMask).visible = true
                item.findViewById<AlphaImageTextView>(R.id.buttonExpand).visible = true
            }
        }
        // Cards are appended in the order initData is called, stacking one per record inside the
        // root layout.
        findViewById<LinearLayout>(R.id.layoutBigDataRoot).addView(item)
    }
}
