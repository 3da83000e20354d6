/*
 * Runs as an Android service that queues order ids and uploads one order at a time through an
 * Uploader, passing every order and item event on to the callbacks registered through the binder.
 * Ids arrive from intent extras or UploadBinder.upload and go into an ordered set, and upload()
 * takes the first. onSuccess and onError remove that id and call nextOrder, which repeats the
 * process until the set is empty. Before each start it warns about mobile data, and when an
 * Activity is on top it waits for the user's choice in a dialog.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.packages.ActivityLifecycle
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.EvalConfigUtil
import com.ralrevel.common_eval_sdk.util.NetUtils
import com.ralrevel.common_eval_sdk.util.toast

class UploadService : Service(), Uploader.Callback {
    private var uploader: Uploader? = null
    /**
     * Listeners added through the binder; registerCallback refuses duplicates.
     */
    private val uploadCallbacks = ArrayList<Uploader.Callback>()
    /**
     * Insertion-ordered queue of order ids that still includes the one being uploaded; adding an
     * id that is already queued has no effect, so first() is the oldest waiting id.
     */
    private val orderIds = LinkedHashSet<String>()
    private val binder = UploadBinder()
    /**
     * False only for the single upload() call made after the user accepts mobile data, so the
     * dialog does not reappear in a loop.
     */
    private var netCheck = true

    override fun onBind(intent: Intent?): IBinder {
        // A null intent or a missing extra adds nothing.
        val order_id_list = intent?.getStringArrayListExtra("order_id_list") ?: ArrayList()
        orderIds.addAll(order_id_list)
        return binder
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val order_id_list = intent?.getStringArrayListExtra("order_id_list") ?: ArrayList()
        orderIds.addAll(order_id_list)
        return super.onStartCommand(intent, flags, startId)
    }

    private fun upload() {
        // Falls back to the application context, which cannot host a dialog.
        val activity = ActivityLifecycle.getTopActivity() ?: application
        //提醒 网络状态
        if (netCheck && NetUtils.isMobile(activity)) {
            if (activity is Activity) {
                DialogBuilder.newBuilder(activity).title("提示").message("当前使用的是移动网络，可能会产生流量费用")
                    .cancelText("取消")
                    .sureText("继续")
                    .onCancelClickListener {
                        cancelAll()
                    }.onSureClickListener {
                        netCheck = false
                        upload()
                    }.show()
                //移动网络下等待用户确认后再上传
                return
            } else {
                // With no Activity to ask, it only warns and carries on uploading.
                toast("正在使用移动网络")
            }
        }
        // Re-arms the mobile-data check for the next call.
        if (!netCheck) netCheck = true
        // Only one order runs at a time; the other queued ids wait until onSuccess or onError
        // calls nextOrder.
        if (uploader?.isUploading == true) return
        if (orderIds.isEmpty()) {
            toast("上传队列为空")
            return
        }
        val orderId = orderIds.first()
        val orderBean = OrderDb.selectOne(orderId)
        // A missing order is dropped from the queue and the next one is tried.
        if (orderBean == null) {
            orderIds.remove(orderId)
            toast("订单${orderId}不存在")
            nextOrder()
            return
        }
        EvalConfigUtil.loadConfig(orderBean, null, {
            // a failed order's uploader again, so that its storage errors can switch the storage
            uploader = uploader?.takeIf { u -> u.orderId == orderId && orderBean.upload_status == -1 }
                ?: Uploader(it.default_storage, it.upload_config, orderId)
            uploader!!.upload(this)
        }, {
            // On a config failure the order stays queued and the error text is shown.
            uploader = null
            toast(it)
        })
    }

    private fun cancel() {
        uploader?.cancel()
    }

    private fun cancelAll() {
        orderIds.clear()
        cancel()
    }

    private fun nextOrder() {
        if (orderIds.isEmpty()) return
        upload()
    }

    override fun onStart(orderBean: OrderBean) {
        for (callback in uploadCallbacks) {
            callback.onStart(orderBean)
        }
    }

    override fun onCancel(orderBean: OrderBean) {
        for (callback in uploadCallbacks) {
            callback.onCancel(orderBean)
        }
    }

    override fun onSuccess(orderBean: OrderBean) {
        // Removed before nextOrder so that the next call takes the following id.
        orderIds.remove(orderBean.order_id)
        OrderDb.updateStatus(orderBean.order_id, 1)
        // a copy: a page unregisters itself on success
        for (callback in uploadCallbacks.toList()) {
            callback.onSuccess(orderBean)
        }
        nextOrder()
    }

    override fun onError(orderBean: OrderBean, msg: List<Uploader.ErrorInfo>) {
        // A failed order also leaves the queue, so it is not retried automatically.
        orderIds.remove(orderBean.order_id)
        for (callback in uploadCallbacks) {
            callback.onError(orderBean, msg)
        }
        nextOrder()
    }

    override fun onProgress(orderBean: OrderBean, progress: Int) {
        for (callback in uploadCallbacks) {
            callback.onProgress(orderBean, progress)
        }
    }

    override fun onItemStart(item: UploadItem) {
        for (callback in uploadCallbacks) {
            callback.onItemStart(item)
        }
    }

    override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {
        for (callback in uploadCallbacks) {
            callback.onItemSuccess(item, result)
        }
    }

    override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {
        for (callback in uploadCallbacks) {
            callback.onItemError(item, msg, e)
        }
    }

    override fun onItemProgress(item: UploadItem, percent: Double) {
        for (callback in uploadCallbacks) {
            callback.onItemProgress(item, percent)
        }
    }

    override fun onItemCancel(item: UploadItem) {
        for (callback in uploadCallbacks) {
            callback.onItemCancel(item)
        }
    }

    override fun onDestroy() {
        cancelAll()
        super.onDestroy()
    }

    inner class UploadBinder : Binder() {
        fun registerCallback(callback: Uploader.Callback) {
            if (!uploadCallbacks.contains(callback)) uploadCallbacks.add(callback)
        }

        fun unregisterCallback(callback: Uploader.Callback) {
            uploadCallbacks.remove(callback)
        }

        /**
         * True while any id is queued, including the one in progress.
         */
        val isUploading: Boolean
            get() = orderIds.isNotEmpty()

        val uploader: Uploader?
            get() = this@UploadService.uploader

        fun cancel(vararg orderIds: String) {
            for (orderId in orderIds) {
                // Stops the running upload only if it belongs to an id being cancelled.
                if (uploader?.orderId == orderId) {
                    uploader?.cancel()
                }
                this@UploadService.orderIds.remove(orderId)
            }
            // Starts the next queued order, unless the uploader still reports that it is
            // uploading.
            nextOrder()
        }

        val waitingOrder: List<String> get() {
            val waiting = ArrayList(orderIds)
            // Removes the order held by the current uploader, leaving the ids not yet handed to
            // it.
            this.uploader?.orderId?.let { waiting.remove(it) }
            return waiting
        }

        fun cancelAll() {
            this@UploadService.cancelAll()
        }

        fun uploadAll() {
            this@UploadService.upload()
        }

        fun upload(vararg orderIds: String) {
            // Ids that are already queued keep their place.
            this@UploadService.orderIds.addAll(orderIds)
            uploadAll()
        }
    }
}
