/*
 * Uploads one locally stored order to the backend as a chain of steps. The order fields are posted
 * to create_order, each photo and the video go to a cloud storage strategy and are reported with
 * update_order, and finally submit_order is called. upload() resets the shared state, builds the
 * chain and starts the first step; each step calls next() when its work settles and checks the
 * cancel flag first. The steps share errorList, uploadItemList and the progress total, and
 * onUploadEnd turns that shared state into the final order status and one of onCancel, onSuccess
 * or onError. Storage providers are picked by name and cached, and a run with more than three
 * cloud errors moves the next run to the following name in allStorage.
 */
package com.ralrevel.common_eval_sdk.packages.upload.uploader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.VideoBean
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy.JZGStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy.QCloudStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy.QiniuStrategy
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.notNull
import java.io.File
import java.util.concurrent.CountDownLatch

/**
 * 上传采用责任链的形式：基本信息 -> 图片 -> 视频 -> 订单提交，每一个实现类按照实现流程分为三步：触发、处理结果、调用下一个
 */
class Uploader(private var storage: String, private val allStorage: List<String>, val orderId: String) {
    /**
     * Item type codes stored in UploadItem.type; notifyServer sends "1" for TYPE_PIC and "2" for
     * any other type.
     */
    companion object {
        const val TYPE_BASE = 0
        const val TYPE_PIC = 1
        const val TYPE_VIDEO = 2
        const val TYPE_ORDER = 3

        /**
         * Progress is on a 0..100 scale: PERCENT_BASE points after create_order succeeds,
         * PERCENT_ORDER after submit_order succeeds, and the remaining 90 split among photos and
         * video by file size.
         */
        const val MAX_PERCENT = 100F
        /**
         * Cloud errors of one run must exceed this count, that is reach four, before the next
         * initialize() switches storage.
         */
        private const val TOGGLE_CLOUD_COUNT = 3
        private const val PERCENT_BASE = 5F
        private const val PERCENT_ORDER = 5F
    }

    /**
     * Byte totals measured in initialize(); allSize is the denominator for each media file's share
     * of the 90 points.
     */
    private var allSize: Long = 0L
    private var videoSize: Long = 0L
    private var photoSize: Long = 0L
    /**
     * Counts strategy onItemError calls for photos and video; it is checked and then reset at each
     * initialize().
     */
    private var cloudErrorCount = 0

    private val context: Context = KDJSdk.getInstance().context

    /**
     * Strategy progress and error callbacks are re-posted onto the main looper before reaching the
     * caller's Callback.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Loaded once in init and reused by every upload() call on this instance; nothing here reloads
     * them.
     */
    private var orderInfo: OrderBean? = null
    private var orderPics: List<PhotoBean>? = null
    private var orderVideo: VideoBean? = null

    private val uploadItemList = arrayListOf<UploadItem>()
    private val uploadStorageMap = hashMapOf<String, IUploadStrategy>()

    /**
     * Running total in percent points, reset in initialize() and otherwise changed only through
     * performProgressChange and performProgressAdd.
     */
    private var progress = 0F

    /**
     * Starts true, so breakOf() stops any step until initialize() clears it; cancel() sets it
     * again.
     */
    private var canceled = true
    private var uploading = false

    init {
        orderInfo = OrderDb.selectOne(orderId)
        // Photos whose status is -1 are left out of every upload run of this instance.
        orderPics = PhotoDb.select(orderId).filter { it.status != -1 }
        orderVideo = VideoDb.select(orderId)
    }

    /**
     * Shared by all steps; any entry makes checkFinish() false, which skips submit_order and makes
     * onUploadEnd report an error.
     */
    private val errorList = ArrayList<ErrorInfo>()

    /**
     * Returns the live list itself typed as read-only, so callers see items added while the run
     * goes on.
     */
    val uploadItems: List<UploadItem> get() {
        return uploadItemList
    }

    val isUploading: Boolean get() {
        return uploading
    }

    /**
     * 获取当前的上传策略
     */
    private fun getUploadStrategy(): IUploadStrategy {
        // Creates a strategy only the first time a storage name is used and keeps it in
        // uploadStorageMap, so cancel() reaches the same instance that is uploading. Names other
        // than "qcloud" and "jzg_server" fall back to QiniuStrategy.
        return uploadStorageMap[storage] ?: when (storage) {
            "qcloud" -> QCloudStrategy()
            "jzg_server" -> JZGStrategy()
            else -> QiniuStrategy()
        }.also { uploadStorageMap[storage] = it }
    }

    /**
     * 切换存储对象
     */
    private fun toggleStorage() {
        // Example: allStorage ["qiniu","qcloud"] with storage "qcloud" gives index 1 and (1+1)%2 =
        // 0, so storage becomes "qiniu"; the list wraps around.
        val index = allStorage.indexOf(storage)
        val size = allStorage.size
        if (size == 0) {
            Log.i("UploadManager", "toggleStorage: storage is empty")
            return
        }
        // 当前存储不在列表中时 index 为 -1，切换到第一个
        storage = allStorage[(index + 1) % size]
    }

    /**
     * Must run before the chain starts: it clears what the previous run left and measures file
     * sizes for the progress split.
     */
    private fun initialize() {
        // The switch uses the error count of the previous run, so a failing provider is replaced
        // only when upload() is called again.
        if (cloudErrorCount > TOGGLE_CLOUD_COUNT) toggleStorage()
        cloudErrorCount = 0
        errorList.clear()
        uploadItemList.clear()
        canceled = false
        uploading = true
        progress = 0F
        // Locals shadow the fields so the sums are built first and then stored together.
        var videoSize = 0L
        var photoSize = 0L
        orderPics?.forEach {
            photoSize += FileUtil.getFileSize(it.local_path)
        }
        orderVideo?.let {
            videoSize = FileUtil.getFileSize(it.local_path)
        }
        allSize = videoSize + photoSize
        this.videoSize = videoSize
        this.photoSize = photoSize
    }

    fun upload(callback: Callback) {
        initialize()
        // Without a local order nothing is reported to the callback and only uploading is reset.
        val orderBean = orderInfo ?: run { uploading = false; return }
        // Status 2 is written to the bean and the database before onStart, so listeners and the
        // stored row agree the order is in progress.
        orderBean.upload_status = 2
        OrderDb.updateUploadStatus(orderInfo!!.order_id, 2)
        callback.onStart(orderInfo!!)
        callback.onProgress(orderInfo!!, 0)
        // Steps are built back to front because each constructor takes its successor; uploadInfo,
        // a BaseUpload, is the head.
        val orderUpload = OrderUpload(callback)
        val videoUpload = VideoUpload(callback, orderUpload)
        val picUpload = PicsUpload(callback, videoUpload)
        val uploadInfo = BaseUpload(callback, picUpload)
        uploadInfo.upload()
    }

    /**
     * Only sets flags and cancels the current strategy; a step reached later stops at its
     * breakOf() check, and a strategy that reports onItemCancel ends the run through onUploadEnd.
     */
    fun cancel() {
        getUploadStrategy().cancel()
        uploading = false
        canceled = true
    }

    /**
     * First step: posts the order's base fields to create_order and records an error item when the
     * request or the server response fails.
     */
    inner class BaseUpload(val callback: Callback, next: ResUpload) : ResUpload(next) {
        override fun upload() {
            if (breakOf()) {
                onUploadEnd(callback)
                return
            }

            val orderBean = orderInfo
            if (orderBean == null) {
                errorList.add(ErrorInfo(UploadItem(TYPE_BASE, "基本信息", -1), "本地订单不存在"))
                onUploadEnd(callback)
                return
            }

            // Status 2 is set at creation because the request is sent immediately; the item is
            // recorded so uploadItems shows it.
            val uploadItem = UploadItem(TYPE_BASE, "基本信息", 2, obj = orderBean)
                .also { uploadItem ->
                    this@Uploader.uploadItemList.add(uploadItem)
                }
            callback.onItemStart(uploadItem)

            val bodyMap = HashMap<String, String>()
            bodyMap["prov_id"] = orderBean.prov_id.toString()
            bodyMap["city_id"] = orderBean.city_id.toString()
            bodyMap["brand_id"] = orderBean.brand_id.toString()
            bodyMap["series_id"] = orderBean.series_id.toString()
            bodyMap["car_type"] = orderBean.car_type.toString()
            // Optional fields are sent only when present: vin when notNull, and mileage, presell
            // price and residual months only when greater than zero, so a null or 0 value is left
            // out.
            if (orderBean.vin.notNull()) bodyMap["vin"] = orderBean.vin!!
            if ((orderBean.mile_age ?: 0.0) > 0) bodyMap["mile_age"] = orderBean.mile_age.toString()
            if ((orderBean.presell_price ?: 0.0) > 0) bodyMap["presell_price"] = orderBean.presell_price.toString()
            if ((orderBean.residual_months ?: 0) > 0) bodyMap["residual_months"] = orderBean.residual_months.toString()
            bodyMap["uploader_comments"] = orderBean.uploader_comments ?: ""
            bodyMap["eval_channel"] = orderBean.eval_channel_id ?: ""
            bodyMap["lng"] = orderBean.lng.toString()
            bodyMap["lat"] = orderBean.lat.toString()
            bodyMap["address"] = orderBean.addr ?: ""
            // Coordinates are labelled with this fixed axis type in every request in this class.
            bodyMap["axis_type"] = "gcj02ll"
            bodyMap["is_urgent"] = orderBean.is_urgent.toString()
            bodyMap["order_id"] = orderBean.order_id

            HttpUtil.Builder("/liyu-sdk/create_order")
                .paramsMap(bodyMap).target(KDJHttpTarget)
                .failure(object : Failure {
                    override fun onFailure(code: Int, msg: String?, e: Throwable) {
                        // next() runs after the result is handled, so the media steps start
                        // whatever the outcome of create_order.
                        uploadItem.status = -1
                        // The error recorded here keeps submit_order from running later even
                        // though photos and video still upload.
                        errorList.add(ErrorInfo(uploadItem, msg))
                        callback.onItemError(uploadItem, msg, e)
                        e.printStackTrace()
                        next()
                    }
                }).success(object : Success {
                    override fun onSuccess(response: String) {
                        val baseModel = BaseModel(response)
                        // A transport success still counts as a failure when BaseModel.isSuccess
                        // is false.
                        if (baseModel.isSuccess(context, false)) {
                            uploadItem.status = 1
                            performProgressAdd(callback, PERCENT_BASE)
                            callback.onItemSuccess(uploadItem, null)
                        } else {
                            uploadItem.status = -1
                            errorList.add(ErrorInfo(uploadItem, baseModel.msg))
                            callback.onItemError(uploadItem, baseModel.msg, null)
                        }
                        next()
                    }
                }).post()
        }
    }

    /**
     * Uploads every photo in parallel through the current strategy and calls next() once the last
     * one has settled, counted by a CountDownLatch that is only read, never awaited.
     */
    inner class PicsUpload(val callback: Callback, next: ResUpload) : ResUpload(next) {

        /**
         * Share of the 90 media points for one photo. Example: 30 MB of photos plus a 60 MB video
         * give allSize 90 MB, so a 10 MB photo adds 10/90*90 = 10 points.
         */
        private fun getPicPercent(photoBean: PhotoBean) =
            FileUtil.getFileSize(photoBean.local_path)
                .toFloat() / allSize.toFloat() * (100 - PERCENT_ORDER - PERCENT_BASE)

        override fun upload() {
            if (breakOf()) {
                onUploadEnd(callback)
                return
            }

            if (orderPics == null || orderPics.isNullOrEmpty()) {
                next()
                return
            }

            // One count per photo; whichever callback brings the count to zero triggers next(), so
            // the video step starts only after all photos have succeeded or failed.
            val count = CountDownLatch(orderPics!!.size)
            orderPics?.forEach { photoBean ->
                if (breakOf()) {
                    onUploadEnd(callback)
                    return
                }
                val uploadItem = UploadItem(TYPE_PIC, photoBean.comments, 0,
                    size = FileUtil.formatFileSize(photoBean.local_path),
                    obj = photoBean, key = photoBean)
                    .also { this@Uploader.uploadItemList.add(it) }
                // Photos already marked uploaded are not sent again; they are counted, credited
                // with their progress share and reported with their saved storage path.
                if (photoBean.upload_status == 1) {
                    callback.onItemStart(uploadItem)
                    count.countDown()
                    performProgressAdd(callback, getPicPercent(photoBean))
                    uploadItem.status = 1
                    callback.onItemSuccess(uploadItem, IUploadStrategy.Result(photoBean.storage_path))
                    // Covers the case where every photo was already uploaded and the last one
                    // reaches zero here.
                    if (count.count <= 0L) next()
                } else {
                    val strategy = getUploadStrategy()
                    strategy.upload(uploadItem, File(photoBean.local_path), object : IUploadStrategy.IUploadCallback {
                        override fun onItemStart(item: UploadItem) {
                            photoBean.upload_status = 2
                            item.status = 2
                            callback.onItemStart(item)
                        }

                        override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {
                            // The cloud upload alone is not success: the stored key is reported
                            // with update_order, and only that result decides the photo's final
                            // status.
                            val notifyInfo = NotifyInfo(item.type, photoBean.category_id, photoBean.reject_id,
                                result!!.key, getStorageName(strategy.storageCode), photoBean.lng, photoBean.lat, photoBean.addr)
                            // On success the storage code, key and status 1 are saved to PhotoDb
                            // before progress is added, so a later run skips this photo.
                            notifyServer(notifyInfo, success = {
                                count.countDown()
                                photoBean.storage = strategy.storageCode
                                photoBean.storage_path = result.key
                                photoBean.upload_status = 1
                                PhotoDb.updateStorage(photoBean, Constants.serverTime)
                                item.status = 1
                                performProgressAdd(callback, getPicPercent(photoBean))
                                callback.onItemSuccess(item, result)
                                if (count.count <= 0L) next()
                            }, error = { msg, throwable ->
                                count.countDown()
                                photoBean.upload_status = -1
                                item.status = -1
                                callback.onItemError(item, msg, throwable)
                                errorList.add(ErrorInfo(item, msg))
                                if (count.count <= 0L) next()
                                throwable?.printStackTrace()
                            })
                        }

                        override fun onItemProgress(item: UploadItem, percent: Double) {
                            // Converts the 0..1 fraction to a rounded whole percent, e.g. 0.456
                            // becomes 46.1 and then 46; photo progress only updates the item, and
                            // the order total moves when the photo finishes.
                            item.percent = (percent * 100 + 0.5).toInt()
                            handler.post { callback.onItemProgress(item, percent) }
                        }

                        override fun onItemCancel(item: UploadItem) {
                            onUploadEnd(callback)
                        }

                        override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {
                            // Counts toward the storage switch done by the next initialize().
                            cloudErrorCount++
                            count.countDown()
                            photoBean.upload_status = -1
                            item.status = -1
                            handler.post { callback.onItemError(item, msg, e) }
                            errorList.add(ErrorInfo(item, msg))
                            if (count.count <= 0L) next()
                            e?.printStackTrace()
                        }
                    })
                }
            }
        }
    }

    /**
     * Uploads the single video, if any, then calls next(); unlike photos it moves the order total
     * continuously from the strategy's progress.
     */
    inner class VideoUpload(val callback: Callback, next: ResUpload) : ResUpload(next) {

        private fun getVideoPercent(videoBean: VideoBean) =
            FileUtil.getFileSize(videoBean.local_path)
                .toFloat() / allSize.toFloat() * (100 - PERCENT_ORDER - PERCENT_BASE)

        override fun upload() {
            if (breakOf()) {
                onUploadEnd(callback)
                return
            }

            // No video means the step goes straight to submit_order.
            if (orderVideo == null) {
                next()
                return
            }

            val uploadItem = UploadItem(TYPE_VIDEO, "视频信息", 0, 0,
                size = FileUtil.formatFileSize(orderVideo!!.local_path),
                obj = orderVideo, key = orderVideo)
                .also { this@Uploader.uploadItemList.add(it) }
            // An already uploaded video is credited its whole size share and reported with its
            // saved path without sending it again.
            if (orderVideo?.upload_status == 1) {
                callback.onItemStart(uploadItem)
                performProgressAdd(callback, getVideoPercent(orderVideo!!))
                uploadItem.status = 1
                callback.onItemSuccess(uploadItem, IUploadStrategy.Result(orderVideo!!.storage_path))
                next()
            } else {
                val strategy = getUploadStrategy()
                strategy.upload(uploadItem, File(orderVideo!!.local_path), object : IUploadStrategy.IUploadCallback {
                    // Snapshot of the total when the upload starts, after base info and all
                    // photos; each progress event is added to this fixed value rather than to the
                    // running total.
                    private var progress = this@Uploader.progress

                    override fun onItemStart(item: UploadItem) {
                        orderVideo?.upload_status = 2
                        item.status = 2
                        callback.onItemStart(item)
                    }

                    override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {
                        // Videos are reported with an empty category, and notifyServer omits
                        // category_id for any non-photo type.
                        val notifyInfo = NotifyInfo(item.type, "", orderVideo!!.reject_id,
                            result!!.key, getStorageName(strategy.storageCode), orderVideo!!.lng, orderVideo!!.lat, orderVideo!!.addr)
                        // next() runs first, so the submit step starts before the video's storage
                        // fields and VideoDb row are updated.
                        notifyServer(notifyInfo, success = {
                            next()
                            orderVideo?.storage = strategy.storageCode
                            orderVideo?.storage_path = result.key
                            orderVideo?.upload_status = 1
                            VideoDb.updateStorage(orderVideo!!, Constants.serverTime)
                            item.status = 1
                            callback.onItemSuccess(item, result)
                        }, error = { msg, throwable ->
                            orderVideo?.upload_status = -1
                            item.status = -1
                            callback.onItemError(item, msg, throwable)
                            errorList.add(ErrorInfo(item, msg))
                            next()
                            throwable?.printStackTrace()
                        })
                    }

                    override fun onItemProgress(item: UploadItem, percent: Double) {
                        item.percent = (percent * 100 + 0.5).toInt()
                        handler.post {
                            // Example: halfway (0.5) through a 60 MB video with allSize 90 MB
                            // gives 0.5*60/90*90 = 30 points on top of the snapshot.
                            val singlePercent = percent * videoSize / allSize * (100 - PERCENT_ORDER - PERCENT_BASE)
                            performProgressChange(callback, (progress + singlePercent).toFloat())
                            callback.onItemProgress(item, percent)
                        }
                    }

                    // A cancelled transfer ends the whole run; onUploadEnd sees canceled and
                    // reports onCancel.
                    override fun onItemCancel(item: UploadItem) {
                        onUploadEnd(callback)
                    }

                    override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {
                        // Even on a cloud error the chain continues, and the recorded error then
                        // keeps submit_order from running.
                        cloudErrorCount++
                        orderVideo?.upload_status = -1
                        item.status = -1
                        handler.post { callback.onItemError(item, msg, e) }
                        errorList.add(ErrorInfo(item, msg))
                        next()
                        e?.printStackTrace()
                    }
                })
            }
        }
    }

    /**
     * Last step: submits the order only when no earlier step recorded an error, then ends the run
     * through onUploadEnd in every case.
     */
    inner class OrderUpload(val callback: Callback) : ResUpload(null) {
        override fun upload() {
            // A failure earlier in the chain skips submit_order, and onUploadEnd then reports
            // onError with the collected errors.
            if (breakOf() || !checkFinish()) {
                onUploadEnd(callback)
                return
            }

            val uploadItem = UploadItem(TYPE_ORDER, "订单信息", 2, obj = orderInfo)
                .also { this@Uploader.uploadItemList.add(it) }
            callback.onItemStart(uploadItem)

            // order_id comes from the constructor value, while coordinates and address come from
            // the loaded bean.
            HttpUtil.Builder("/liyu-sdk/submit_order")
                .params("order_id", orderId).target(KDJHttpTarget)
                .params("lng", orderInfo?.lng?.toString())
                .params("lat", orderInfo?.lat?.toString())
                .params("address", orderInfo?.addr)
                .params("axis_type", "gcj02ll")
                .failure(object : Failure {
                    override fun onFailure(code: Int, msg: String?, e: Throwable) {
                        uploadItem.status = -1
                        callback.onItemError(uploadItem, msg, e)
                        errorList.add(ErrorInfo(uploadItem, msg))
                        // Adding the error before onUploadEnd makes checkFinish() false, so the
                        // order is marked -1.
                        onUploadEnd(callback)
                        e.printStackTrace()
                    }
                }).success(object : Success {
                    override fun onSuccess(response: String) {
                        val baseModel = BaseModel(response)
                        if (baseModel.isSuccess(context, false)) {
                            uploadItem.status = 1
                            performProgressAdd(callback, PERCENT_ORDER)
                            callback.onItemSuccess(uploadItem, null)
                        } else {
                            uploadItem.status = -1
                            errorList.add(ErrorInfo(uploadItem, baseModel.msg))
                            callback.onItemError(uploadItem, baseModel.msg, null)
                        }
                        onUploadEnd(callback)
                    }
                }).post()
        }
    }


    /**
     * Reports one uploaded file's storage key to update_order and maps the outcome to the two
     * lambdas: success only when BaseModel.isSuccess, otherwise error with the server message and
     * a null throwable, or with the network message and exception.
     */
    internal fun notifyServer(notifyInfo: NotifyInfo,
                              success: () -> Unit, error: (String?, Throwable?) -> Unit) {
        val isPic = notifyInfo.type == TYPE_PIC
        val map = HashMap<String, String>()
        map["order_id"] = orderId
        map["type"] = if (isPic) "1" else "2"
        map["path"] = notifyInfo.path
        // category_id is sent only for photos, and original_id only when rejectId is non-empty.
        if (isPic) map["category_id"] = notifyInfo.categoryId ?: ""
        notifyInfo.rejectId.let {
            if (!it.isNullOrEmpty())
                map["original_id"] = notifyInfo.rejectId!!
        }
        map["storage"] = notifyInfo.storage
        map["lng"] = notifyInfo.lng.toString()
        map["lat"] = notifyInfo.lat.toString()
        map["address"] = notifyInfo.addr ?: ""
        map["axis_type"] = "gcj02ll"

        HttpUtil.Builder("/liyu-sdk/update_order")
            .paramsMap(map).target(KDJHttpTarget)
            .success(object : Success {
                override fun onSuccess(response: String) {
                    val baseModel = BaseModel(response)
                    if (baseModel.isSuccess(context, false)) {
                        success.invoke()
                    } else {
                        error.invoke(baseModel.msg, null)
                    }
                }
            }).failure(object : Failure {
                override fun onFailure(code: Int, msg: String?, e: Throwable) {
                    error.invoke(msg, e)
                }
            }).post()
    }

    /**
     * 上传结束的回调
     */
    internal fun onUploadEnd(callback: Callback) {
        // Cancel wins over every other outcome: the status goes back to 0, not -1.
        if (canceled) {
            OrderDb.updateUploadStatus(orderInfo!!.order_id, 0)
            orderInfo!!.upload_status = 0
            callback.onCancel(orderInfo!!)
            uploading = false
            return
        }

        // Success needs an empty errorList; only then is FileUtil.postDeleteOrder called and the
        // order stored with status 1.
        if (checkFinish()) {
            FileUtil.postDeleteOrder(orderId)
            OrderDb.updateUploadStatus(orderInfo!!.order_id, 1)
            orderInfo!!.upload_status = 1
            callback.onSuccess(orderInfo!!)
        } else {
            OrderDb.updateUploadStatus(orderInfo!!.order_id, -1)
            orderInfo!!.upload_status = -1
            callback.onError(orderInfo!!, errorList)
        }
        uploading = false
    }

    /**
     * 设置上传进度
     */
    internal fun performProgressChange(callback: Callback, progress: Float) {
        // Stored even when out of range; the value is only logged, not clamped.
        this.progress = progress
        if (progress > MAX_PERCENT || progress < 0) Log.w("UploadManager", "progress error : $progress")
        // Rounds half up for the listener, e.g. 37.6 becomes 38.1 and is truncated to 38.
        callback.onProgress(orderInfo!!, (progress + 0.5f).toInt())
    }

    /**
     * 累加进度
     */
    internal fun performProgressAdd(callback: Callback, add: Float) {
        // Adds to the field and reports the new total, so the photo shares, the video share and
        // both fixed steps add up to 100 when all succeed.
        this.progress += add
        performProgressChange(callback, progress)
    }

    /**
     * 检查是否成功
     */
    private fun checkFinish(): Boolean {
        return errorList.isEmpty()
    }

    /**
     * 判断当前是否需要中断
     */
    private fun breakOf(): Boolean {
        // Only the cancel flag is checked; errors never stop the chain, they only keep the final
        // submit from running.
        return canceled
    }

    /**
     * Maps a strategy's storage code to the name sent to update_order: 1 gives "qcloud", 3 gives
     * "jzg_server", and anything else gives "qiniu".
     */
    internal fun getStorageName(code: Int): String {
        var storageName = "qiniu"
        when (code) {
            1 -> storageName = "qcloud"
            3 -> storageName = "jzg_server"
        }
        return storageName
    }


    /**
     * One failed item with its message, as handed to Callback.onError.
     */
    class ErrorInfo(val uploadItem: UploadItem, val msg: String?)

    /**
     * Values one update_order call needs, taken from a photo or video bean and the strategy's
     * upload result.
     */
    internal class NotifyInfo(val type: Int, val categoryId: String?, val rejectId: String?,
                              val path: String,
                              val storage: String, val lng: Double?, val lat: Double?, val addr: String?)

    /**
     * Adds whole-order events to the per-item callbacks; onProgress receives whole percent points.
     */
    interface Callback : IUploadStrategy.IUploadCallback {
        fun onProgress(orderBean: OrderBean, progress: Int)
        fun onStart(orderBean: OrderBean)
        fun onCancel(orderBean: OrderBean)
        fun onError(orderBean: OrderBean, msg: List<ErrorInfo>)
        fun onSuccess(orderBean: OrderBean)
    }
}
