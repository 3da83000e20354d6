/*
 * Loads a rejected evaluation order from the server and makes sure a local order row exists for
 * it. It then builds a two-column grid of section titles, rejection notes and photo slots,
 * matching each slot against photos already stored locally. The shared additionalMaps records how
 * many photos each slot group may hold, and RejectAdapter reads it back through the callback
 * methods near the end of the class. A countdown measured against server time disables upload once
 * the order expires. The video section appears only when the server rejected the video, and the
 * upload button runs checkFinish before it marks the order and starts the upload.
 */
package com.ralrevel.common_eval_sdk.packages.reject

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.location.Address
import com.privetor.customcamera.CarPhotoInfo
import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.baidulocation.LocationCallBack
import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.VideoBean
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.model.reject.RejectInfo
import com.ralrevel.common_eval_sdk.model.reject.RejectOrderInfo
import com.ralrevel.common_eval_sdk.model.take_pic.PicTitle
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.preview.VideoPreviewFragment
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter
import com.ralrevel.common_eval_sdk.packages.take_video.VideoDemoPlayerActivity
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.EvalConfigUtil
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.errorDialog
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.toast
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations
import kotlinx.android.synthetic.main.common_eval_sdk_activity_reject.*

class RejectActivity : SDKBaseActivity(), RejectAdapter.RejectAdapterCallback {
    // Created lazily, shown for the reject-detail request and dismissed in both its success and
    // failure callbacks.
    private val ld by lazy {
        LoadingDialog(this)
    }
    // Lazy so the intent is read only when first used; getStringExtra gives null if the "order_id"
    // extra is absent.
    private val orderId by lazy {
        intent.getStringExtra("order_id")
    }
    // Set by loadDemoVideo once the config arrives, then passed to the demo player and the capture
    // screen; it stays null until then.
    private var demoUrl: String? = null
    // addr, lng and lat hold the latest location fix and are stamped onto every saved photo and
    // video; before the first fix they stay null and 0.0.
    private var addr: String? = null
    private var lng = 0.0
    private var lat = 0.0
    // Keys are a category id followed by the reject original id (empty when null), and values are
    // the maximum photo count for that group. For example, category "3" with original id "17"
    // gives key "317". The "0" and "99" groups are seeded with 10, and addMatchingPhotos adds one
    // entry per reject photo.
    private val additionalMaps = mutableMapOf<String, Int>(
        "0" to 10,
        "99" to 10
    )

    private fun initLocation() {
        LocationUtil.location(applicationContext, object : LocationCallBack {
            // The callback's lng and lat parameters shadow the fields, so the assignments go
            // through this@RejectActivity.
            override fun onLocation(location: Address?, lng: Double, lat: Double) {
                addr = location?.address
                this@RejectActivity.lng = lng
                this@RejectActivity.lat = lat
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.common_eval_sdk_activity_reject)
        initToolBar("被驳回")
        // Everything below runs only after a successful, parsed response, so the grid, countdown
        // and upload button wait for the network.
        loadRejectInfo { rejectOrder ->
            var orderBean = OrderDb.selectOne(orderId)
            if (orderBean == null) {
                orderBean = rejectOrder.toOrderBean()
                // no expiry from the server: allow 48 hours
                if (rejectOrder.rejectExpireAt <= 0) {
                    // 48 * 60 * 60 * 1000 = 172,800,000 ms added to the current server time.
                    orderBean.out_time = Constants.serverTime + 48 * 60 * 60 * 1000
                }
                // A failed insert only shows a toast; the screen continues with the in-memory
                // orderBean.
                if (OrderDb.add(orderBean) <= 0) {
                    toast("插入订单失败")
                }
            }
            // A null out_time becomes 0, which initCountdown treats as already expired.
            initCountdown(orderBean.out_time ?: 0)
            bindBaseInfo(rejectOrder)
            val list = ArrayList<TakePicAdapter.IPicBean>()
            // Stored photos for this order, excluding status -1; every section builder below
            // matches its slots against this list.
            val dbs = PhotoDb.select(orderId)
                .filter { it.status != -1 }.toMutableList()
            val usedPics = ArrayList<PhotoBean>()

            // Each matched stored photo gets a fresh CarPhotoInfo: the first is required and the
            // rest optional. At most one blank slot is then added, required when nothing matched
            // and optional while fewer than maxCount exist. For example, maxCount 3 with one match
            // gives a required photo plus an optional blank, while three matches add no blank.
            fun addMatchingPhotos(
                matchPics: List<PhotoBean>,
                reject: RejectOrderInfo.RejectPhoto
            ) {
                matchPics.forEachIndexed { index, it ->
                    it.carPhotoInfo = reject.toCarPhotoInfo(rejectOrder).apply {
                        this.isOptional = index != 0
                        this.comments = reject.comments
                    }
                    usedPics.add(it)
                    list.add(it)
                }

                // Builds an unsaved slot with no id, so updatePhoto inserts it rather than
                // updating it. It carries the reject's category and original id so that later
                // loads match it back to this reject.
                fun createRejectPhoto(isOptional: Boolean = true): PhotoBean {
                    val photoBean = PhotoBean()
                    photoBean.order_id = orderId
                    photoBean.category_id = reject.categoryId
                    photoBean.reject_id = reject.originalId
                    photoBean.comments = reject.comments
                    photoBean.carPhotoInfo = reject.toCarPhotoInfo(rejectOrder).apply {
                        this.isOptional = isOptional
                        this.comments = reject.comments
                    }
                    return photoBean
                }

                if (matchPics.isEmpty()) {
                    list.add(createRejectPhoto(false))
                } else if (matchPics.size < reject.maxCount) {
                    list.add(createRejectPhoto())
                }
                // Registering the key lets isAdditional and getAdditionalMaxCount recognise this
                // group's optional slots and cap additions at maxCount.
                additionalMaps[getAdditionalKey(reject)] =
                    reject.maxCount
            }

            // Adds one title, then for each rejected photo a note card (reason, old picture URL,
            // sample) followed by its matched slots.
            fun addNormalPhotos() {
                rejectOrder.photo?.let { rejectPhotos ->
                    if (rejectPhotos.isNotEmpty()) {
                        list.add(PicTitle("重拍照片"))
                        rejectPhotos.forEach { reject ->
                            list.add(
                                RejectInfo(
                                    reject.comments,
                                    "驳回原因：\n${reject.rejectComments ?: ""}",
                                    reject.picUrl,
                                    reject.getSample(rejectOrder.slidingDoor)
                                )
                            )
                            // Both the category and the reject original id must match, so two
                            // rejects in the same category keep separate photos.
                            val matchPics = dbs.filter { db ->
                                db.category_id == reject.categoryId
                                        && db.reject_id == reject.originalId
                            }
                            addMatchingPhotos(matchPics, reject)
                        }
                    }
                }
            }


            // Supplementary photo requests get a title and note card without reason or URL; stored
            // photos match on category plus a null reject_id.
            fun addSpecificPhotos() {
                rejectOrder.suppleImages?.let { rejectPhotos ->
                    if (rejectPhotos.isNotEmpty()) {
                        list.add(PicTitle("增补特定照片"))
                        rejectPhotos.forEach { reject ->
                            list.add(
                                RejectInfo(
                                    reject.comments, null, null,
                                    reject.getSample(rejectOrder.slidingDoor)
                                )
                            )
                            val matchPics = dbs.filter { db ->
                                db.category_id == reject.categoryId
                                        && db.reject_id.isNull()
                            }
                            addMatchingPhotos(matchPics, reject)
                        }
                    }
                }
            }

            // Fills the body ("0") or certificate ("99") extra group from stored photos with that
            // category and no reject id; the first is required and the rest optional. While fewer
            // than the group's max exist, one blank slot is added, required and labelled only when
            // none exist. For example, max 10 with 4 stored gives 4 photos plus one optional
            // blank.
            fun addAdditional(categoryId: String) {
                val matchPics = dbs.filter { db ->
                    db.category_id == categoryId
                            && db.reject_id.isNull()
                }
                matchPics.forEachIndexed { index, photoBean ->
                    photoBean.carPhotoInfo = createAdditionalCarPhotoInfo(categoryId).apply {
                        this.isOptional = index != 0
                    }
                    list.add(photoBean)
                    usedPics.add(photoBean)
                }

                val max = additionalMaps[categoryId] ?: 0
                if (max > matchPics.size) {
                    val additionalInfo = createAdditionalInfo(categoryId)
                    if (matchPics.isEmpty()) {
                        additionalInfo.comments = additionalInfo.carPhotoInfo.comments
                        additionalInfo.carPhotoInfo.isOptional = false
                    } else {
                        additionalInfo.carPhotoInfo.isOptional = true
                    }
                    list.add(additionalInfo)
                }
            }
            // This call order fixes the grid order: retakes, supplementary, extra body, then extra
            // certificate.
            addNormalPhotos()
            addSpecificPhotos()
            // The extra sections appear only when the server sent comments for them.
            if (rejectOrder.morePhotoComments.notNull()) {
                list.add(PicTitle("增补车身照片"))
                list.add(RejectInfo(null, rejectOrder.morePhotoComments, null, null))
                addAdditional("0")
            }
            if (rejectOrder.certPhotoComments.notNull()) {
                list.add(PicTitle("增补证件照片"))
                list.add(RejectInfo(null, rejectOrder.certPhotoComments, null, null))
                addAdditional("99")
            }
            // Bound only after the list is complete, because the span lookup indexes into this
            // same list.
            bindListData(list)
            bindVideoInfo(rejectOrder.video)
            // On a passing check the order status is set, the upload screen is started, and this
            // screen closes.
            tv_upload.setOnClickListener {
                if (checkFinish(rejectOrder)) {
                    OrderDb.updateStatus(orderId, 11)
                    ActivityHelp.startUpload(this, orderId)
                    finish()
                }
            }
        }
        initLocation()
    }

    // Fetches server time, then the remaining time is outTime minus server now; zero or negative
    // disables upload immediately. Any earlier timer is cancelled first so a second call never
    // leaves two timers writing to the label.
    internal fun initCountdown(outTime: Long) {
        PublicLogic.loadServerTime(this) {
            val millisUntilFinished = outTime - it
            if (millisUntilFinished > 0) {
                countdown?.cancel()
                countdown = object : CountDownTimer(millisUntilFinished, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // For example, 7,384,000 ms left gives 7384 s, which is h 2, min 3, s 4,
                        // shown as "02:03:04".
                        val seconds = millisUntilFinished / 1000
                        val h = seconds / 3600
                        val min = (seconds % 3600) / 60
                        val miao = seconds % 60
                        tv_timelimit.text = String.format("%02d:%02d:%02d", h, min, miao)
                    }

                    override fun onFinish() {
                        tv_upload.isEnabled = false
                        tv_timelimit.text = "00:00:00"
                    }

                }
                countdown!!.start()
            } else {
                tv_upload.isEnabled = false
                tv_timelimit.text = "00:00:00"
            }
        }
    }

    // Numbers each required slot in the adapter that has no local path, and adds the video when
    // needVideo holds and no local video path is stored. It returns true only when nothing is
    // missing; it returns false and shows the list otherwise, and also returns false when no
    // adapter is bound yet.
    internal fun checkFinish(it: RejectOrderInfo): Boolean {
        val adapter = rv_photo.adapter as RejectAdapter?
        if (adapter != null) {
            var count = 0
            val list = adapter.data.filterIsInstance<PhotoBean>()
            val stringBuilder = StringBuilder().append("以下信息未采集完毕：\n")
            val vdIds = HashSet<String?>()
            list.forEach {
                val carPhotoInfo = it.carPhotoInfo
                val local = it.local_path.isNull()
                if (!carPhotoInfo.isOptional && local) {
                    stringBuilder.append("${++count}：${it.comments}\n")
                }
                if (!local && it.reject_id.isNull()) {
                    vdIds.add(it.category_id)
                }
            }
            if (needVideo(it.video)) {
                val video = VideoDb.select(orderId)
                if (video == null || video.local_path.isNull()) {
                    stringBuilder.append("${++count}：视频信息\n")
                }
            }
            // Removes the trailing newline; the header already ends in one, so there is always a
            // character to delete.
            stringBuilder.deleteCharAt(stringBuilder.length - 1)
            if (count > 0) {
                DialogBuilder(this).message(stringBuilder)
                    .messageGravit(Gravity.START)
                    .sureText("我知道了")
                    .cancelable(true)
                    .showCancelButton(false)
                    .titleVisble(View.GONE).builder().apply {
                        val dialogContext = context
                        findViewById<TextView>(R.id.tv_msg).apply {
                            // Caps the message at 70% of the screen height and makes it scroll, so
                            // long missing lists stay readable.
                            maxHeight = (dialogContext.resources.displayMetrics.heightPixels * 0.7F).toInt()
                            movementMethod = ScrollingMovementMethod.getInstance()
                        }
                        show()
                    }
                return false
            }
            return true
        }
        return false
    }

    internal fun bindListData(list: ArrayList<TakePicAdapter.IPicBean>) {
        // Each item reports its own span out of the two columns through getSpanSize.
        rv_photo.layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return list[position].getSpanSize()
                }
            }
        }
        rv_photo.adapter = RejectAdapter(this, this, list)
    }

    // Kept so initCountdown can replace it and onDestroy can cancel it.
    private var countdown: CountDownTimer? = null

    // A blank extra slot with no order_id; updatePhoto fills the order id before saving.
    internal fun createAdditionalInfo(categoryId: String): PhotoBean {
        val photoBean = PhotoBean()
        photoBean.category_id = categoryId
        photoBean.carPhotoInfo = createAdditionalCarPhotoInfo(categoryId)
        photoBean.comments = photoBean.carPhotoInfo.comments
        return photoBean
    }

    // The label depends on the group: "99" and "0" get their own labels and any other id gets a
    // generic one. Photos are saved in the order's directory, and the slot is optional unless the
    // caller changes it.
    internal fun createAdditionalCarPhotoInfo(categoryId: String): CarPhotoInfo {
        val notice = when (categoryId) {
            "99" -> "证件附加照"
            "0" -> "车身附加照"
            else -> "附加（选填）"
        }
        val carPhotoInfo = CarPhotoInfo()
        carPhotoInfo.id = categoryId
        carPhotoInfo.comments = notice
        carPhotoInfo.save_dir = FileUtil.getOrderDir(orderId)
        carPhotoInfo.isOptional = true
        return carPhotoInfo
    }

    // Video is required when the server flagged it as rejected or sent rejection comments for it.
    private fun needVideo(it: RejectOrderInfo.Video?): Boolean {
        return it != null && (it.isRejected || it.rejectComments.notNull())
    }

    // When video is required, this loads the demo config, shows the section and wires capture
    // behind camera, storage and audio permissions. The preview shows the locally saved video if
    // there is one; otherwise it shows the server video when there are comments. Without comments
    // the preview frame and the comment are hidden.
    internal fun bindVideoInfo(it: RejectOrderInfo.Video?) {
        if (it != null && needVideo(it)
        ) {
            loadDemoVideo()
            ll_video.visibility = View.VISIBLE
            tv_take_video.setOnClickListener {
                PermissionUtil
                    .with(this)
                    .permission(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                    )
                    .granted { takeVideo() }
                    .denied { toast("申请权限失败") }
                    .request()
            }
            var hasVideoInfo = false
            VideoDb.select(orderId).run {
                if (this != null && this.local_path.notNull()) {
                    iv_video_saved_tip.visibility = View.VISIBLE
                    hasVideoInfo = true
                    prepareVideo(this.local_path)
                }
            }
            if (it.rejectComments.isNull()) {
                fl_video.visibility = View.GONE
                tv_video_comment.visibility = View.GONE
            } else {
                tv_video_comment.text = it.rejectComments
                if (!hasVideoInfo) {
                    prepareVideo(it.videoUrl)
                }
            }
        } else {
            ll_video.visibility = View.GONE
        }
    }

    // Does nothing when no local order row exists. Orders with car_type 2 prefer cv_video_demo and
    // fall back to videoDemo, and the result is routed through the cache server's proxy URL. The
    // demo button works only after this config loads.
    private fun loadDemoVideo() {
        OrderDb.selectOne(orderId)?.let { orderInfo ->
            EvalConfigUtil.loadConfig(orderInfo, null, {
                if (orderInfo.car_type == 2) {
                    demoUrl = it.cv_video_demo
                }
                if (demoUrl.isNull()) {
                    demoUrl = it.videoDemo
                }
                demoUrl = KDJSdk.getInstance().core.cacheServer.getProxyUrl(demoUrl)
                tv_demo.setOnClickListener {
                    startActivity(
                        Intent(
                            this,
                            VideoDemoPlayerActivity::class.java
                        ).putExtra("url", demoUrl)
                    )
                }
            }, {
                toast(it)
            })
        }
    }

    // commitAllowingStateLoss lets this run from asynchronous callbacks even after state has been
    // saved.
    private fun prepareVideo(path: String?) {
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fl_video,
                VideoPreviewFragment.getInstance(path)
            )
            .commitAllowingStateLoss()
    }

    internal fun takeVideo() {
        val builder = CaptureConfiguration(
            PredefinedCaptureConfigurations.CaptureResolution.RES_EDJ,
            PredefinedCaptureConfigurations.CaptureQuality.MEDIUM,
            30, 50, 30, true, true
        )
        val intent = Intent(this, VideoCaptureActivity::class.java)
            .putExtra(
                "com.jmolsmobile.extravideodemourl",
                demoUrl
        ).putExtra(
            "com.jmolsmobile.extracaptureconfiguration",
            builder
        )
            .putExtra(
                "com.jmolsmobile.extraoutputfilename",
                FileUtil.getVideoPath(orderId)
            )
        // An empty result path is ignored. Otherwise the order's video row is created or reused,
        // stamped with the current location, and previewed even when the database write fails;
        // only a toast reports the failure.
        ResultUtil.with(this, intent)
            .result {
                val path = it.getStringExtra("com.jmolsmobile.extraoutputfilename")
                if (path.isNull()) {
                    return@result
                }
                var video = VideoDb.select(orderId)
                if (video == null) {
                    video = VideoBean()
                    video.order_id = orderId
                }
                video.local_path =
                    path!!
                video.addr = addr ?: ""
                video.lat = lat
                video.lng = lng
                // A video with no id is inserted; one that has an id has only its local path
                // updated. Both writes carry the server time.
                val result = if (video.id.isNull())
                    VideoDb.add(video, Constants.serverTime)
                else
                    VideoDb.updateLocalPath(video, Constants.serverTime)
                iv_video_saved_tip.visibility = View.VISIBLE
                prepareVideo(video.local_path)
                if (result <= 0) {
                    toast("视频信息插入失败")
                }
            }
            .start()

    }


    // Shows the model name, falling back to the series name, and the city. It hides the price and
    // residual rows and reuses the pre-VIN row to show the evaluation channel order id.
    internal fun bindBaseInfo(it: RejectOrderInfo) {
        this.tv_model.text = it.modelName ?: it.seriesName
        this.tv_city.text = it.cityName
        ll_pre_sell_price.isVisible = false
        ll_residual_count.isVisible = false
        ll_pre_vin.isVisible = true
        tv_pre_vin_title.text = "评估渠道订单号"
        tv_pre_vin.text = it.evalChannelOrderId
    }

    // Posts order_id to the reject-detail endpoint. A transport failure, an unsuccessful BaseModel
    // or a null parse shows an error dialog whose action repeats the whole request with the same
    // callback. Only a parsed detail reaches success.
    internal fun loadRejectInfo(success: (RejectOrderInfo) -> Unit) {
        ld.show()
        HttpUtil.Builder("/liyu-sdk/rejected_order_detail")
            .params("order_id", orderId)
            .target(KDJHttpTarget)
            .failure(object : Failure {
                override fun onFailure(code: Int, msg: String?, t: Throwable?) {
                    ld.dismiss()
                    errorDialog(message = msg!!) {
                        loadRejectInfo(success)
                    }
                }
            })
            .success(object : Success {
                override fun onSuccess(response: String?) {
                    ld.dismiss()
                    val bm = BaseModel(response!!)
                    if (bm.isSuccess(this@RejectActivity, false)) {
                        val detail =
                            JsonUtil.fromJson(bm.data, RejectOrderInfo::class.java)
                        if (detail == null) {
                            errorDialog(message = "驳回数据解析错误") {
                                loadRejectInfo(success)
                            }
                        } else {
                            success.invoke(detail)
                        }
                    } else {
                        errorDialog(message = bm.msg) {
                            loadRejectInfo(success)
                        }
                    }
                }
            }).post()
    }

    override fun onDestroy() {
        // Cancelling first stops ticks from writing to views of a destroyed activity.
        countdown?.cancel()
        super.onDestroy()
    }

    // Adapter callback that makes a new empty slot in the same group. It copies the category,
    // order, reject id and comments, and clones the CarPhotoInfo with its path cleared and marked
    // optional, so its additionalMaps key matches the source slot.
    override fun getAdditionalInfo(iPicBean: PhotoBean): TakePicAdapter.IPicBean {
        val photoBean = PhotoBean()
        photoBean.category_id = iPicBean.category_id
        photoBean.order_id = iPicBean.order_id
        photoBean.reject_id = iPicBean.reject_id
        photoBean.comments = iPicBean.comments
        photoBean.carPhotoInfo = iPicBean.carPhotoInfo.clone().apply {
            this.path = null
            this.isOptional = true
        }
        return photoBean
    }

    // True only for a PhotoBean whose group key is registered and whose slot is optional; the
    // required first slot of a group never counts.
    override fun isAdditional(iPicBean: TakePicAdapter.IPicBean): Boolean {
        if (iPicBean is PhotoBean) {
            if (additionalMaps.containsKey(getAdditionalKey(iPicBean))
                && iPicBean.carPhotoInfo.isOptional
            ) {
                return true
            }
        }
        return false
    }

    // Deletes by id and order id with the server time; a result of zero or less only shows a
    // toast.
    override fun deletePhoto(photoBean: PhotoBean) {
        if (PhotoDb.delete(photoBean.id, photoBean.order_id, Constants.serverTime) <= 0) {
            toast("照片信息删除失败")
        }
    }

    // Stamps the latest location and the order id. An unsaved photo is inserted and the returned
    // positive value stored as its id, so later edits update the same row; a saved photo has only
    // its local path updated.
    override fun updatePhoto(photoBean: PhotoBean) {
        photoBean.lat = lat
        photoBean.lng = lng
        photoBean.addr = addr ?: ""
        photoBean.order_id = orderId
        val result = if (photoBean.id.isNull()) {
            PhotoDb.add(photoBean, Constants.serverTime).apply {
                if (this > 0) photoBean.id = this.toString()
            }
        } else
            PhotoDb.updateLocalPath(photoBean, Constants.serverTime)
        if (result <= 0) {
            toast("图片信息插入失败")
        }
    }

    // Unregistered keys give 0.
    override fun getAdditionalMaxCount(iPicBean: PhotoBean): Int {
        return additionalMaps[getAdditionalKey(iPicBean)] ?: 0
    }

    // Builds the key the same way as the RejectPhoto overload so both sides agree; for example,
    // category "0" with a null reject id gives "0", which matches the seeded entry.
    private fun getAdditionalKey(photoBean: PhotoBean): String {
        return "${photoBean.category_id}${photoBean.reject_id ?: ""}"
    }

    private fun getAdditionalKey(rejectPhoto: RejectOrderInfo.RejectPhoto): String {
        return "${rejectPhoto.categoryId}${rejectPhoto.originalId ?: ""}"
    }
}
