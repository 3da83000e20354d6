/*
 * Binds one reject-notice row from a RejectInfo: its name, its reason, an optional link to the
 * rejected image and an optional sample legend. Each part is hidden when its text or image is
 * missing, and the rejected-image link can only appear inside a shown reason. Taps open either a
 * preview of the rejected image or the legend screen, each as a new activity started from the
 * row's context.
 */
package com.ralrevel.common_eval_sdk.packages.reject

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.reject.RejectInfo
import com.ralrevel.common_eval_sdk.packages.preview.PicPreviewActivity
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter.BHolder
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter.IPicBean
import com.ralrevel.common_eval_sdk.util.notNull

import java.io.Serializable

class RejectInfoHolder(context: Context) : BHolder(context, R.layout.common_eval_sdk_item_reject_info) {

    private val tvRejectName = itemView.findViewById<TextView>(R.id.tv_reject_name)
    private val rlReason = itemView.findViewById<RelativeLayout>(R.id.rl_reason)
    private val tvReason = itemView.findViewById<TextView>(R.id.tv_reason)
    private val tvRejectImg = itemView.findViewById<TextView>(R.id.tv_reject_img)
    private val rlLegend = itemView.findViewById<RelativeLayout>(R.id.rl_legend)
    private val ivLegend = itemView.findViewById<ImageView>(R.id.iv_legend)
    private val tvLegend = itemView.findViewById<TextView>(R.id.tv_legend)

    override fun bindHolder(bean: IPicBean, position: Int) {
        // The adapter routes only VIEW_TYPE_REJECT rows here, so the bean is taken to be a
        // RejectInfo.
        bean as RejectInfo
        val context = itemView.context
        if (bean.comments.notNull()) {
            tvRejectName.visibility = View.VISIBLE
            tvRejectName.text = bean.comments
        } else {
            tvRejectName.visibility = View.GONE
        }
        if (bean.reason.notNull()) {
            tvReason.text = bean.reason
            rlReason.visibility = View.VISIBLE
            // The rejected-image link is only considered when a reason exists.
            if (bean.reasonImg.notNull()) {
                tvRejectImg.visibility = View.VISIBLE
                // The preview gets a title and path pair; a missing title becomes an empty string.
                tvRejectImg.setOnClickListener { startPreview(context, (bean.comments ?: "") to bean.reasonImg!!) }
            } else {
                tvRejectImg.visibility = View.GONE
            }
        } else {
            rlReason.visibility = View.GONE
        }
        val sample = bean.sample
        // The legend shows only when a sample exists and has an image; its text may still be null.
        if (sample != null && sample.img.notNull()) {
            rlLegend.visibility = View.VISIBLE
            tvLegend.text = sample.text
            // Loading is skipped when the SDK has no image loader.
            KDJSdk.instance.imageLoader?.display(context, sample.img, ivLegend)
            rlLegend.setOnClickListener { startSimple(context, bean) }
        } else {
            rlLegend.visibility = View.GONE
        }
    }

    /**
     * Passes the title and each sample field as separate extras; any null sample field is put as
     * null.
     */
    private fun startSimple(context: Context, bean: RejectInfo) {
        context.startActivity(Intent(context, LegendActivity::class.java)
                .putExtra("title", bean.comments)
                .putExtra("text", bean.sample?.text)
                .putExtra("img", bean.sample?.img)
                .putExtra("posture", bean.sample?.posture)
                .putExtra("angle", bean.sample?.angle)
        )
    }

    private fun startPreview(context: Context, pair: Pair<String, String>) {
        Intent(context, PicPreviewActivity::class.java).run {
            // The preview expects a list, so the single pair is wrapped in an ArrayList and sent
            // as Serializable.
            putExtra("image_list", arrayListOf(pair) as Serializable)
            context.startActivity(this)
        }
    }
}
