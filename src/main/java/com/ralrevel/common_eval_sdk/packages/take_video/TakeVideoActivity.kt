/*
 * Records the inspection video for one order and stores its file path, with the device location,
 * in the local video table. onCreate loads the order and any saved video, and closes at once if
 * the order is missing. It then shows either a preview of the saved video or a placeholder, and
 * wires the record, save and next buttons. Location and the demo video URL arrive asynchronously
 * into fields that takeVideo reads later. The capture result updates videoInfo, which checkFinish
 * then uses to gate the save and next buttons.
 */
package com.ralrevel.common_eval_sdk.packages.take_video

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.VideoBean
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.preview.VideoPreviewFragment
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.EvalConfigUtil
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.DrawableTextView
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureQuality
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations.CaptureResolution

class TakeVideoActivity : SDKBaseActivity() {
    /**
     * Stays null until the config load succeeds, so a recording started earlier passes a null demo
     * URL to the capture screen.
     */
    private var demoUrl: String? = null
    /**
     * addr, lng and lat are filled by the location callback; until it fires, a saved recording
     * gets an empty address and 0.0 coordinates.
     */
    private var addr: String? = null
    private var lng = 0.0
    private var lat = 0.0

    private val orderId: String by lazy { intent.getStringExtra("order_id") }
    /**
     * Lazy, so the database is queried once, at the first access in onCreate's null check.
     */
    private val orderInfo: OrderBean? by lazy {
        OrderDb.selectOne(orderId)
    }

    private var videoInfo: VideoBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_take_video)
        initToolBar("视频录入")
        // Returning right after finish() skips all view setup; the overridden finish still reports
        // RESULT_OK when opened from preview.
        if (orderInfo == null) {
            toast("订单不存在")
            finish()
            return
        }

        // Null when no video was recorded for this order yet; checkFinish and the capture callback
        // both depend on this field.
        videoInfo = VideoDb.select(orderId)

        PublicLogic.updateServerTime()

        // When opened from the preview screen, the save and next buttons are hidden, so the user
        // can only leave by finishing.
        if (intent.getBooleanExtra("from_preview", false)) {
            findViewById<LinearLayout>(R.id.ll_bottom_bar).visibility = View.GONE
        }

        // car_type 2 gets the shorter exterior-only instruction; any other value, including null,
        // gets the one that also covers the engine bay and interior.
        if (orderInfo!!.car_type != null && orderInfo!!.car_type == 2) {
            findViewById<TextView>(R.id.tv_video_requirement).text = Html.fromHtml("镜头对准VIN码聚焦，清晰后开始拍摄。后退至适当距离，再环绕车辆一周，最终镜头回到VIN码附近位置，完成不间断<b>30~50秒视频</b>。")
        } else {
            findViewById<TextView>(R.id.tv_video_requirement).text = Html.fromHtml("先将发动机舱盖、后备箱盖及主驾驶座车门打开，镜头对准VIN码聚焦，清晰后开始拍摄。依次从主驾座位置进入，环绕车内一周后，后退至适当距离，再环绕车辆一周，最终镜头回到发动机舱位置，完成不间断的<b><tt>30~50秒视频</tt>。</b>")
        }


        // 显示已拍摄的视频
        val video = videoInfo
        // A record with an empty local_path counts as not recorded and shows the placeholder.
        if (video != null && notNull(video.local_path)) {
            findViewById<DrawableTextView>(R.id.tv_video_default).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
            prepareVideo(video.local_path)
        } else {
            findViewById<DrawableTextView>(R.id.tv_video_default).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
        }

        // 拍摄
        findViewById<DrawableTextView>(R.id.tv_take).setOnClickListener {
            // takeVideo runs only after all four permissions are granted; a denial shows a toast
            // and records nothing.
            PermissionUtil.with(this)
                    .permission(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                    .granted { takeVideo() }
                    .denied { toast("申请权限失败") }
                    .request()
        }

        // 保存
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // Save updates the status silently, and only when a video exists, but finishAll runs
            // either way.
            if (checkFinish(false)) {
                OrderDb.updateStatus(orderId, 11)
            }
            finishAll()
        }

        // 下一步
        findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // Next is blocked with a toast until a video exists; the upload preview opens only
            // after the server time has loaded and been stored.
            if (checkFinish()) {
                OrderDb.updateStatus(orderId, 11)
                PublicLogic.loadServerTime(this) {
                    Constants.serverTime = it
                    ActivityHelp.startUploadPreview(this, orderId)
                }
            }
        }

        // 初始化定位
        initLocation()

        // 加载示例视频
        loadDemoVideo()
    }

    private fun prepareVideo(videoPath: String) {
        val fragment = VideoPreviewFragment.getInstance(videoPath)
        // replace swaps out any earlier preview, so re-recording shows only the newest file.
        supportFragmentManager.beginTransaction().replace(R.id.fl_video, fragment).commit()
    }

    //加载示例视频
    private fun loadDemoVideo() {
        //加载数据
        if (null != orderInfo) {
            EvalConfigUtil.loadConfig(orderInfo!!, null, { res ->
                demoUrl = res.videoDemo
                // The config URL is swapped for the cache server's proxy URL; the same value plays
                // the demo and goes to the capture screen.
                demoUrl = KDJSdk.instance.core.cacheServer.getProxyUrl(demoUrl)
                // The demo button gets its listener only after a successful load; on failure only
                // the message is toasted.
                findViewById<DrawableTextView>(R.id.tv_demo).setOnClickListener {
                    startActivity(Intent(this, VideoDemoPlayerActivity::class.java)
                            .putExtra("url", demoUrl))
                }
            }, { msg ->
                toast(msg)
            })
        }
    }

    override fun finish() {
        // Every exit from a preview launch reports RESULT_OK, including the early exit for a
        // missing order.
        if (intent.getBooleanExtra("from_preview", false)) {
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    /**
     * Called with toast = false from Save, so that button never warns about a missing video.
     */
    private fun checkFinish(toast: Boolean = true): Boolean {
        if (videoInfo != null && !isNull(videoInfo!!.local_path)) {
            return true
        } else {
            if (toast) {
                toast("未拍摄视频")
            }
            return false
        }
    }

    private fun initLocation() {
        LocationUtil.location(applicationContext) { addr, lng, lat ->
            this.addr = addr?.address
            this.lng = lng
            this.lat = lat
        }
    }

    // 拍摄
    internal fun takeVideo() {
        val configuration = CaptureConfiguration(CaptureResolution.RES_EDJ, CaptureQuality.MEDIUM, 30, 50, 30, true, true)
        val intent = Intent(this, VideoCaptureActivity::class.java)
        intent.putExtra("com.jmolsmobile.extravideodemourl", demoUrl)
        intent.putExtra("com.jmolsmobile.extracaptureconfiguration", configuration)
        intent.putExtra("com.jmolsmobile.extraoutputfilename", FileUtil.getVideoPath(orderId))

        ResultUtil.with(this, intent)
                .result {
                    val result = it.getStringExtra("com.jmolsmobile.extraoutputfilename")
                    // An empty result path leaves the stored record and the preview unchanged.
                    if (isNull(result)) return@result
                    // Reusing the loaded bean makes a re-recording update the same row instead of
                    // adding a second one.
                    val vInfo = videoInfo ?: VideoBean()
                    vInfo.local_path = result!!
                    vInfo.addr = addr ?: ""
                    vInfo.lat = lat
                    vInfo.lng = lng
                    videoInfo = vInfo
                    // A bean with an empty id is new: it gets this order's id and is inserted, and
                    // the returned row id is kept as a string. Otherwise only the path and
                    // location are updated.
                    val id = if (isNull(vInfo.id)) {
                        vInfo.order_id = orderId
                        val i = VideoDb.add(vInfo, Constants.serverTime)
                        vInfo.id = i.toString()
                        i
                    } else {
                        VideoDb.updateLocalPath(vInfo, Constants.serverTime)
                    }
                    // Both branches return a number, and a negative one shows the failure toast,
                    // yet the preview below still shows the new file.
                    if (id < 0) {
                        toast("视频信息插入失败")
                    }

                    findViewById<DrawableTextView>(R.id.tv_video_default).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
                    prepareVideo(vInfo.local_path)
                }
                .start()
    }
}
