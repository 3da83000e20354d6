/*
 * Shows a read-only summary of one saved order before upload: its base fields, its photos and its
 * video, and the total size of those files on the upload button. The order is read from OrderDb on
 * create, and the upload deadline is computed from its out_time minus the time returned by
 * PublicLogic.loadServerTime, driving a one-second countdown label. The edit links open the add,
 * photo or video screens with request code 1, and any RESULT_OK reloads the order and rebinds
 * every view. Uploading hands the order id to ActivityHelp.startUpload and closes this screen.
 */
package com.ralrevel.common_eval_sdk.packages.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicActivity
import com.ralrevel.common_eval_sdk.packages.take_video.TakeVideoActivity
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.toast

class UploadPreviewActivity : SDKBaseActivity() {

    /**
     * Read lazily from the launching intent on first use; every database query and child screen
     * here is keyed by this id.
     */
    private val orderId by lazy { intent.getStringExtra("order_id") }

    /**
     * Latest copy of the order, replaced whenever an edit screen returns RESULT_OK.
     */
    private var orderInfo: OrderBean? = null

    /**
     * Held so a later countdown can cancel an earlier one and so onDestroy can stop its ticks.
     */
    var countdown: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_upload_preview)
        initToolBar("上传预览")
        // The order is written with status 11 before it is read back below.
        OrderDb.updateStatus(orderId, 11)
        val bean = OrderDb.selectOne(orderId)
        if (bean == null) {
            toast("订单不存在")
            return
        }
        // Nothing below this runs when the order is missing, so the screen keeps its layout
        // defaults.
        orderInfo = bean
        // 剩余时间计时器
        PublicLogic.loadServerTime(this) { serverTime ->
            val remainingTime = (bean.out_time ?: 0L) - serverTime
            if (remainingTime <= 0) {
                findViewById<TextView>(R.id.tv_upload).isEnabled = false
                findViewById<TextView>(R.id.tv_timelimit).text = "00:00:00"
                return@loadServerTime
            }
            // Any earlier timer is cancelled so that only one timer writes the label.
            countdown?.cancel()
            countdown = object : CountDownTimer(remainingTime, 1000) {
                override fun onFinish() {
                    findViewById<TextView>(R.id.tv_upload).isEnabled = false
                    val tips = "00:00:00"
                    findViewById<TextView>(R.id.tv_timelimit).text = tips

                }

                // Converts milliseconds to hours, minutes and seconds; for example 3725400 ms
                // gives 3725 s, shown as "01:02:05". Hours are not wrapped at 24, so 90000 s shows
                // as "25:00:00".
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = millisUntilFinished / 1000
                    val hours = seconds / 3600
                    val minutes = (seconds % 3600) / 60
                    val secs = seconds % 60
                    val tips = String.format("%02d:%02d:%02d", hours, minutes, secs)
                    findViewById<TextView>(R.id.tv_timelimit).text = tips
                }
            }
            countdown!!.start()
        }
        // This runs whatever the countdown outcome, because return@loadServerTime only leaves the
        // lambda.
        orderInfo?.run { bindViewData(this) }
        initListener()
    }

    /**
     * Every editor starts with request code 1 and "from_preview" set, so onActivityResult can
     * treat all of them alike.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_base_edit).setOnClickListener {
            startActivityForResult(
                Intent(this, SDKAddActivity::class.java)
                    .putExtra("order_id", orderId)
                    .putExtra("from_preview", true), 1
            )
        }
        // The picture edit link and the comment edit link both open the photo screen.
        findViewById<TextView>(R.id.tv_pic_edit).setOnClickListener {
            editPic(orderId)
        }
        findViewById<TextView>(R.id.tv_comment_edit).setOnClickListener {
            editPic(orderId)
        }
        findViewById<TextView>(R.id.tv_video_edit).setOnClickListener {
            startActivityForResult(
                Intent(this, TakeVideoActivity::class.java)
                    .putExtra("order_id", orderId)
                    .putExtra("from_preview", true), 1
            )
        }
        // The activity finishes after handing off the upload, so going back does not return to
        // this preview.
        findViewById<TextView>(R.id.tv_upload).setOnClickListener {
            // 去上传
            ActivityHelp.startUpload(this, orderId)
            finish()
        }
    }

    private fun editPic(orderId: String) {
        startActivityForResult(
            Intent(this, TakePicActivity::class.java)
                .putExtra("order_id", orderId)
                .putExtra("from_preview", true), 1
        )
    }

    /**
     * 数据
     */
    private fun bindViewData(orderInfo: OrderBean?) {
        findViewById<TextView>(R.id.tv_model).text = orderInfo?.series_name
        findViewById<TextView>(R.id.tv_city).text = orderInfo?.city_name
        // A null or zero price hides the whole row, and only a positive value is shown.
        if ((orderInfo?.presell_price ?: 0.0) > 0) {
            findViewById<LinearLayout>(R.id.ll_pre_sell_price).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pre_sell_price).text =
                orderInfo?.presell_price?.toString()
        } else {
            findViewById<LinearLayout>(R.id.ll_pre_sell_price).visibility = View.GONE
        }
        if ((orderInfo?.residual_months ?: 0) > 0) {
            findViewById<LinearLayout>(R.id.ll_residual_count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_residual_count).text =
                orderInfo?.residual_months?.toString()
        } else {
            findViewById<LinearLayout>(R.id.ll_residual_count).visibility = View.GONE
        }
        // Comments and VIN each show their row only when isNull reports a value.
        if (orderInfo?.uploader_comments.isNull()) {
            findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_uploader_comments).text =
                orderInfo?.uploader_comments
        }
        if (orderInfo?.vin.isNull()) {
            findViewById<LinearLayout>(R.id.ll_pre_vin).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_pre_vin).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pre_vin).text = orderInfo?.vin
        }
        // 加载张数 数据
        var totalFileSize = 0L
        // Photos with status -1 are left out of both the grid and the size total.
        val photoDbList = PhotoDb.select(orderId).filter { it.status != -1 }
        val picData = arrayListOf<Pair<String?, String?>>()
        photoDbList.forEach {
            totalFileSize += FileUtil.getFileSize(it.local_path)
            // The pair order matters to the adapter: first is the comment shown on the tile, and
            // second is the file path that gets loaded.
            picData.add(it.comments to it.local_path)
        }
        findViewById<RecyclerView>(R.id.rv_photo).adapter =
            PreviewPicAdapter(picData)
        findViewById<RecyclerView>(R.id.rv_photo).layoutManager =
            GridLayoutManager(this, 2)
        // 展示视频预览框
        val videoPath = VideoDb.select(orderId)
        // A video record without a local path is treated the same as no video, so its size is not
        // counted.
        if (videoPath == null || videoPath.local_path.isNull()) {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.rl_video).visibility = View.VISIBLE
            totalFileSize += FileUtil.getFileSize(videoPath.local_path)
            showVideo(videoPath.local_path)
        }
        // The label sums the sizes of the listed photo files plus the video file, formatted by
        // FileUtil.
        findViewById<TextView>(R.id.tv_upload).text =
                "上传（${FileUtil.formatFileSize(totalFileSize)}）"
    }

    /**
     * replace rather than add, so rebinding after an edit swaps out the old preview fragment
     * instead of stacking a second one.
     */
    private fun showVideo(videoPath: String?) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_video, VideoPreviewFragment.getInstance(videoPath))
            .commit()
    }

    /**
     * Request codes are not checked; any RESULT_OK reloads the order, photos and video from the
     * database and rebuilds the adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            orderInfo = OrderDb.selectOne(orderId)
            if (orderInfo == null) {
                toast("订单不存在")
                return
            }
            bindViewData(orderInfo)
        }
    }

    /**
     * Cancelling stops onTick from updating views after the activity is gone.
     */
    override fun onDestroy() {
        countdown?.cancel()
        super.onDestroy()
    }

    /**
     * 拍图适配
     */
    class PreviewPicAdapter(val data: List<Pair<String?, String?>>) :
        RecyclerView.Adapter<PreviewPicAdapter.PicHolder>() {

        /**
         * The item layout is inflated with no parent; its delete and saved-state views are hidden
         * in bindHolder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicHolder {
            val view =
                View.inflate(parent.context, R.layout.common_eval_sdk_item_take_pic_pic, null)
            return PicHolder(view)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Passes the adapter position so a tap can open the full-screen viewer at that index.
         */
        override fun onBindViewHolder(holder: PicHolder, position: Int) {
            holder.bindHolder(data[position], position)
        }

        /**
         * Inner so its click handler can reach the adapter's data list.
         */
        inner class PicHolder(view: View) : RecyclerView.ViewHolder(view) {

            val tvPhotoName: TextView = itemView.findViewById(R.id.tv_photo_name)
            val ivPhoto: ImageView = itemView.findViewById(R.id.iv_photo)
            val ivSavedTip: ImageView = itemView.findViewById(R.id.iv_saved_tip)
            val ivDelete: ImageView = itemView.findViewById(R.id.iv_delete)
            val tvPosition: TextView = itemView.findViewById(R.id.tv_position)

            fun bindHolder(info: Pair<String?, String?>, position: Int) {

                ivPhoto.visibility = View.VISIBLE
                val context = itemView.context
                // Loading is skipped silently when the SDK has no imageLoader configured.
                KDJSdk.instance.imageLoader?.display(context, info.second, ivPhoto)

                ivSavedTip.visibility = View.GONE
                tvPosition.visibility = View.VISIBLE
                tvPosition.text = info.first
                tvPhotoName.visibility = View.GONE
                ivDelete.visibility = View.GONE

                // The viewer receives the whole list copied into an ArrayList, pairs included,
                // together with the tapped index, so it can page through every photo.
                itemView.setOnClickListener {
                    context.startActivity(
                        Intent(context, PicPreviewActivity::class.java)
                            .putExtra("image_index", position)
                            .putExtra("image_list", ArrayList(data))
                    )
                }
            }
        }
    }
}
