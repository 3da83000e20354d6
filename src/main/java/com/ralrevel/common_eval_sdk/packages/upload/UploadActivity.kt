/*
 * Shows the upload of one order and drives it through a bound UploadService. onCreate loads the
 * order from OrderDb and closes the page if it is missing, fills in the size and series, sets up
 * the list, then binds and starts the service. When the service connects, the order is either
 * shown as queued, or the Uploader.Callback is registered and the upload starts. The callback then
 * updates the title, button, progress bar and the shared data list that Adapter draws. The button
 * switches between upload and cancel, and Back only leaves normally while the order is queued.
 */
package com.ralrevel.common_eval_sdk.packages.upload

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadService
import com.ralrevel.common_eval_sdk.packages.upload.uploader.Uploader
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.screenHeight
import com.ralrevel.common_eval_sdk.util.toast
import kotlinx.android.synthetic.main.common_eval_sdk_activity_upload_page.*
import java.util.Calendar

class UploadActivity : SDKBaseActivity() {

    /**
     * Read once on first use; the database lookup, size query, queue check, upload and cancel all
     * use this same value.
     */
    private val orderId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("order_id") }
    /**
     * Stays null while the order is queued or before the service connects; the button click then
     * only shows a toast.
     */
    var binder: UploadService.UploadBinder? = null
    /**
     * Shared by the callback and Adapter; it is seeded from the uploader's items, cleared on
     * onStart and appended on onItemStart.
     */
    val data = mutableListOf<UploadItem>()
    val adapter = Adapter()
    /**
     * Set to true only in the queued branch; otherwise Back calls finishAll.
     */
    private var canBack = false
    /**
     * Keeps the bindService result so that onDestroy unbinds only a binding that succeeded.
     */
    private var bound = false

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(p0: ComponentName?) {
        }

        override fun onServiceConnected(p0: ComponentName?, service: IBinder?) {
            val b = service as? UploadService.UploadBinder
            if (b == null) {
                toast("上传初始化失败"); return
            }
            // For a queued order, no binder is stored and no callback is registered, so this page
            // shows the status but cannot start or pause anything.
            if (b.waitingOrder.contains(orderId)) {
                tv_upload.isEnabled = false
                tv_upload.text = "排队中"
                changeTitle("排队中")
                canBack = true//排队中  可以返回
                return
            }
            // Falls back to an empty list when the binder has no uploader.
            data.addAll(b.uploader?.uploadItems ?: mutableListOf())
            // The callback is registered before upload() is called so that the events of this run
            // reach the page.
            b.registerCallback(callback)
            binder = b
            binder?.upload(orderId)
            tv_upload.isEnabled = true
        }
    }
    private val callback = object : Uploader.Callback {
        override fun onStart(orderBean: OrderBean) {
            data.clear()
            adapter.notifyDataSetChanged()
            tv_upload.isEnabled = true
            changeTitle("正在上传")
            tv_upload.text = "暂停上传"
        }

        // Unlike the other handlers, this one posts its view changes through runOnUiThread.
        override fun onCancel(orderBean: OrderBean) {
            runOnUiThread {
                changeTitle("上传暂停")
                tv_upload.text = "继续上传"
            }
        }

        override fun onSuccess(orderBean: OrderBean) {
            // Unregisters first so that no further events arrive after completion.
            binder?.unregisterCallback(this)
            toast("上传完成")
            tv_upload.text = "上传完成"
            tv_upload.isEnabled = false

            val cal: Calendar = Calendar.getInstance()
            // For example, at 18:30 this gives 18, which gets the normal message; at 19:05 it
            // gives 19, which gets the outside-hours notice.
            var hourOfDay: Int = cal.get(Calendar.HOUR_OF_DAY)
            val message: String
            val sure: String
            // Hours 0–8 and 19–23 count as outside working time.
            if (hourOfDay < 9 || hourOfDay > 18) {
                message = "超出工作时间(9:00-19:00)的订单，会在工作时间及时处理"
                sure = "我知道了"
            } else {
                message = "上传完成，回到首页"
                sure = "确定"
            }
            // There is no cancel button, and the only button leaves through finishAll.
            DialogBuilder(this@UploadActivity)
                .title("上传完成")
                .message(message)
                .showCancelButton(false)
                .sureText(sure)
                .onSureClickListener(View.OnClickListener { finishAll() })
                .show()
        }

        override fun onError(orderBean: OrderBean, msg: List<Uploader.ErrorInfo>) {
            changeTitle("上传失败")
            tv_upload.text = "继续上传"
            // Builds one line per failed item in the form name：msg.
            var str = StringBuilder()
            msg.forEach {
                str.append(it.uploadItem.name).append("：").append(it.msg).append("\n")
            }
            // Drops the trailing newline left by the last entry.
            str.deleteCharAt(str.lastIndex)
            // builder() returns the dialog before it is shown, so its message view can be adjusted
            // first.
            val dialog = DialogBuilder(this@UploadActivity)
                .title("上传失败")
                .sureText("确定")
                .showCancelButton(false)
                .message(str.toString())
                .builder()
            val tv_msg = dialog.findViewById<TextView>(R.id.tv_msg)
            // Limits the message to 70% of the screen, for example 1400 px on a 2000 px screen,
            // and the rest scrolls.
            tv_msg.maxHeight = (screenHeight() * 0.7f).toInt()
            tv_msg.movementMethod = ScrollingMovementMethod.getInstance()
            dialog.show()
        }

        @SuppressLint("SetTextI18n")
        override fun onProgress(orderBean: OrderBean, progress: Int) {
            tv_percent.text = "${progress}%"
            progress_bar.progress = progress
        }

        // The new item is the last row, so the list scrolls to data.size - 1.
        override fun onItemStart(item: UploadItem) {
            data.add(item)
            val pos = data.size - 1
            adapter.notifyDataSetChanged()
            rv_upload_list.smoothScrollToPosition(pos)
        }

        private fun getDataPosition(item: UploadItem) = data.indexOf(item)

        // Items not in data are ignored; for any other item the whole list is redrawn rather than
        // a single row.
        private fun notifyItem(item: UploadItem) {
            val position = getDataPosition(item)
            if (position < 0) return
            adapter.notifyDataSetChanged()
        }

        override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {
            notifyItem(item)
        }

        override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {
            notifyItem(item)
        }

        override fun onItemCancel(item: UploadItem) {
            notifyItem(item)
        }

        override fun onItemProgress(item: UploadItem, percent: Double) {
            notifyItem(item)
        }
    }

    /**
     * The button stays disabled until onServiceConnected enables it for an order that is not
     * queued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_upload_page)
        initToolBar("上传订单")
        val bean = OrderDb.selectOne(orderId)
        if (bean == null) {
            toast("订单不存在"); super.finish(); return
        }
        tv_upload.isEnabled = false
        val fileSize = FileUtil.getOrderSize(orderId)
        tv_file_size.text = FileUtil.formatFileSize(fileSize)
        tv_series.text = bean.series_name
        rv_upload_list.adapter = adapter
        //添加分割线
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // A missing divider drawable throws here instead of the list being shown without dividers.
        val divider =
            ContextCompat.getDrawable(this, R.drawable.common_eval_sdk_divider_horizontal) ?: throw NullPointerException()
        dividerItemDecoration.setDrawable(divider)
        rv_upload_list.addItemDecoration(dividerItemDecoration)
        tv_upload.setOnClickListener {
            if (binder == null) {
                toast("上传初始化失败"); return@setOnClickListener
            }
            // isUploading decides what the button does: if idle it starts or resumes the upload,
            // if busy it cancels, and onCancel then shows the paused state.
            if (!binder!!.isUploading) {
                binder?.upload(orderId)
            } else {
                binder?.cancel(orderId)
            }
        }
        // The service is both bound and started, so under Android's rules it keeps running after
        // this page unbinds.
        val intent = Intent(this, UploadService::class.java)
        bound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
        startService(intent)
    }

    fun changeTitle(msg: String) {
        tv_title.text = msg
    }

    override fun onBackPressed() {
        if (canBack) {
            super.onBackPressed()
        } else {
            finishAll()
        }
    }

    override fun onDestroy() {
        // The callback is removed before unbinding so the uploader no longer calls into this page
        // after it is destroyed.
        binder?.unregisterCallback(callback)
        if (bound) unbindService(connection)
        super.onDestroy()
    }

    inner class VHolder : RecyclerView.ViewHolder(
        LayoutInflater.from(this@UploadActivity).inflate(R.layout.common_eval_sdk_item_upload_layout, null)
    ) {
        init {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row is full width and as tall
            // as its content.
            itemView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        }

        val tvName: TextView = itemView.findViewById(R.id.tv_name)
        val tvFileSize: TextView = itemView.findViewById(R.id.tv_file_size)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
    }

    inner class Adapter : RecyclerView.Adapter<VHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
            return VHolder()
        }

        override fun getItemCount() = data.size

        override fun onBindViewHolder(holder: VHolder, position: Int) {
            val item = data[position]
            holder.tvName.text = item.name
            holder.tvFileSize.text = item.size
            // The grey color is reset on every bind because a reused holder may still have the red
            // color of a failed row.
            holder.tvStatus.setTextColor(ContextCompat.getColor(this@UploadActivity, R.color.common_eval_sdk_666))
            // Maps status to text: -1 failed (shown in red), 0 pending, 1 success, 2 the item's
            // percent, and any other value pending.
            val msg = when (item.status) {
                -1 -> {
                    holder.tvStatus.setTextColor(
                        ContextCompat.getColor(this@UploadActivity, android.R.color.holo_red_light)
                    )
                    "上传失败"
                }
                0 -> {
                    "待上传"
                }
                1 -> {
                    "上传成功"
                }
                2 -> {
                    "${item.percent}%"
                }
                else -> {
                    "待上传"
                }
            }
            holder.tvStatus.text = msg
        }
    }
}
