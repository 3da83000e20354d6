/*
 * Runs the photo-capture screen for one order. It loads the order by the "order_id" extra, fetches
 * the picture categories and merges them with the order's stored photos (status 0) into a
 * two-column grid of section titles, photo slots and a remark item. Photos taken through the
 * adapter callback are written to PhotoDb with the latest location, and stored photos left out of
 * the grid are marked -1. A loaded config decides whether the next step records a video or goes
 * straight to upload. When the screen is opened from a preview, the bottom bar is hidden and
 * finishing saves the remark and returns RESULT_OK.
 */
package com.ralrevel.common_eval_sdk.packages.take_pic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.baidu.location.Address
import com.ralrevel.baidulocation.LocationCallBack
import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.take_pic.PicCategory
import com.ralrevel.common_eval_sdk.model.take_pic.PicRemark
import com.ralrevel.common_eval_sdk.model.take_pic.PicTitle
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.take_video.TakeVideoActivity
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.EvalConfigUtil
import com.ralrevel.common_eval_sdk.util.PicCategoryUtil
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.toast
import kotlinx.android.synthetic.main.common_eval_sdk_activity_take_pic.*
import kotlin.LazyThreadSafetyMode

class TakePicActivity : SDKBaseActivity() {

    companion object {
        /**
         * Boolean extra. When true, onCreate hides the bottom bar and finish() saves the remark
         * and sets RESULT_OK.
         */
        const val EXTRA_FROM_PREVIEW = "from_preview"
    }

    /**
     * Read once from the launching intent. It is passed to every DB call and forwarded to the
     * video screen.
     */
    private val orderId by lazy(LazyThreadSafetyMode.NONE) { intent.getStringExtra("order_id") }
    /**
     * Loaded lazily on first access. onCreate finishes the activity when it is null, which is why
     * later code in onCreate uses !!.
     */
    private val orderInfo by lazy { OrderDb.selectOne(orderId) }
    /**
     * lat, lng and addr hold the last location callback. They stay 0.0 and null until a fix
     * arrives, and updatePhoto copies whatever is current at capture time.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0
    private var addr: String? = null
    /**
     * Photos in this category also become the order's img_url. The default is replaced by
     * orderInfo.leftFront45Id only when the exterior section is non-empty.
     */
    private var leftFront45Id: String? = "1"

    /**
     * Kept as one shared object so setAdditionalMaxCount can change its subtitle in place and
     * refresh the grid.
     */
    private val additionalTitle = PicTitle("附加车身照片")
    /**
     * Limit on additional body photos. initPicList uses the value current when its category
     * callback runs, and a value of 0 leaves the additional section out.
     */
    private var additionalMaxCount = 10
    /**
     * Updates the limit and the subtitle text together, then redraws the grid if an adapter is
     * already attached.
     */
    private fun setAdditionalMaxCount(value: Int) {
        additionalMaxCount = value
        additionalTitle.subTitle = "最多添加${value}张（非必传）"
        rv_photo?.adapter?.notifyDataSetChanged()
    }

    /**
     * One remark item placed at the end of the list. saveRemark copies its text into the order's
     * uploader_comments.
     */
    private val picRemark = PicRemark()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_take_pic)
        initToolBar("照片录入")

        if (orderInfo == null) {
            toast("订单不存在")
            finish()
            return
        }
        PublicLogic.updateServerTime()

        if (intent.getBooleanExtra(EXTRA_FROM_PREVIEW, false)) {
            ll_bottom_bar.visibility = View.GONE
        } else {

            // Defaults to true, so until the config callback runs the next button leads to the
            // video step. Both click listeners read this variable.
            var needVideo: Boolean = true
            EvalConfigUtil.loadConfig(orderInfo!!, null, {
                setAdditionalMaxCount(it.car_body_opt_img_count)
                needVideo = it.need_video == 1
                if (needVideo) {
                    tv_next.text = "下一步"
                    tv_save.visibility = View.GONE
                } else {
                    tv_next.text = "上传"
                    tv_save.visibility = View.VISIBLE
                }
            }, {
                toast(it)
            })
            // When no video is needed, the order is set to status 11 only if every required photo
            // exists; this check shows no dialog. In every case the listener then saves the remark
            // and closes all screens.
            tv_save.setOnClickListener {
                if (!needVideo) {
                    if (checkFinish(false)) {
                        OrderDb.updateStatus(orderId, 11)
                    }
                }
                toMain()
            }
            // Blocks with a dialog while required photos are missing. Otherwise it goes to the
            // video step or the upload step, based on the config.
            tv_next.setOnClickListener {
                if (!checkFinish()) return@setOnClickListener
                if (needVideo) {
                    takeVideo()
                } else {
                    toUpload()
                }
            }
        }


        initLocation()
        initPicList(orderInfo!!)
    }

    /**
     * The remark is saved on every finish from preview mode. saveRemark does nothing when the
     * order is missing, so the early exit in onCreate is covered.
     */
    override fun finish() {
        if (intent.getBooleanExtra(EXTRA_FROM_PREVIEW, false)) {
            saveRemark()
            setResult(Activity.RESULT_OK)
        }
        super.finish()
    }

    private fun saveRemark() {
        orderInfo?.let {
            // A null remark is stored as an empty string.
            it.uploader_comments = picRemark.remark ?: ""
            OrderDb.update(it)
        }
    }

    /**
     * Returns false when no adapter is attached yet. Otherwise it numbers each required photo slot
     * that has no local_path into the message. Example: two missing slots "A" and "B" give the
     * lines "1：A" and "2：B", and the method returns false.
     */
    private fun checkFinish(toast: Boolean = true): Boolean {
        val list = (rv_photo.adapter as TakePicAdapter?)?.data?.filterIsInstance<PhotoBean>()
            ?: return false
        val message = StringBuilder().apply {
            append("以下照片未采集完毕：\n")
        }
        var count = 0
        list.forEach { photo ->
            if (!photo.carPhotoInfo.isOptional && photo.local_path.isNull()) {
                count++
                message.append("$count：${photo.comments}\n")
            }
        }
        // Optional slots, titles and the remark item are not PhotoBeans with required info, so
        // they never count here.
        if (count <= 0) return true

        if (toast) {
            DialogBuilder(this)
                .message(message)
                .sureText("我知道了")
                .cancelable(true)
                .showCancelButton(false)
                .titleVisble(View.GONE).builder().apply {
                    //可滚动
                    findViewById<TextView>(R.id.tv_msg).let { tv ->
                        tv.maxHeight = (context.resources.displayMetrics.heightPixels * 0.7f).toInt()
                        // A long list of missing photos is capped at 70% of the screen height and
                        // made scrollable. Example: on a 2000px screen the text view is at most
                        // 1400px tall.
                        tv.movementMethod = ScrollingMovementMethod.getInstance()
                    }
                }
                .show()
        }

        return false
    }

    /**
     * Saves the remark and sets status 11 first. The upload preview opens only after the server
     * time has been fetched and stored in Constants.serverTime.
     */
    private fun toUpload() {
        saveRemark()
        OrderDb.updateStatus(orderId, 11)
        PublicLogic.loadServerTime(this) {
            Constants.serverTime = it
            ActivityHelp.startUploadPreview(this, orderId)
        }
    }

    private fun toMain() {
        saveRemark()
        finishAll()
    }

    /**
     * This screen is not finished, so returning from the video screen lands back here.
     */
    private fun takeVideo() {
        saveRemark()
        val intent = Intent(this, TakeVideoActivity::class.java)
        intent.putExtra("order_id", orderId)
        startActivity(intent)
    }

    private fun initPicList(orderInfo: OrderBean) {
        picRemark.remark = orderInfo.uploader_comments
        PicCategoryUtil.getImageCategory(this, LoadingDialog(this), orderId) { categorys: ArrayList<ArrayList<PicCategory>> ->
            var paperwork = ArrayList<PicCategory>()
            var exterior = ArrayList<PicCategory>()
            var plans = ArrayList<PicCategory>()
            // Category lists are positional: index 0 holds documents, 1 exterior photos and 2
            // optional plans. Extra lists are ignored, and missing ones stay empty.
            categorys.forEachIndexed { index, list ->
                when (index) {
                    0 -> paperwork = list
                    1 -> exterior = list
                    2 -> plans = list
                }
            }
            val adapterData = ArrayList<TakePicAdapter.IPicBean>()
            // Only status-0 photos are considered. Any of them not reused below are marked invalid
            // at the end.
            val allPhotos = PhotoDb.select(orderId).filter { it.status == 0 }.toMutableList()
            val completedList = mutableListOf<PhotoBean>()

            //证件照片
            if (paperwork.size > 0) {
                adapterData.add(PicTitle("证件照片"))
            }
            // The first stored photo with a matching category_id is reused, with refreshed
            // comments and carPhotoInfo, and recorded as completed. If none matches, a fresh bean
            // is built from the category. Later duplicates are not completed, so they are marked
            // -1.
            paperwork.forEach { category ->
                val photo = allPhotos.filter { category.id == it.category_id }.let {
                    if (it.isEmpty()) {
                        category.toPhotoBean(orderInfo)
                    } else {
                        it[0].apply {
                            if (category.comments.notNull()) {
                                this.comments = category.comments!!
                            }
                            this.carPhotoInfo = category.toCarPhotoInfo(orderInfo, this)
                            completedList.add(this)
                        }
                    }
                }
                adapterData.add(photo)
            }

            //车身照片
            if (exterior.size > 0) {
                adapterData.add(PicTitle("车身照片"))
                leftFront45Id = orderInfo.leftFront45Id
            }
            // Same merge as the document section, applied to exterior categories.
            exterior.forEach { category ->
                val photo = allPhotos.filter { category.id == it.category_id }.let {
                    if (it.isEmpty()) {
                        category.toPhotoBean(orderInfo)
                    } else {
                        it[0].apply {
                            if (category.comments.notNull()) {
                                this.comments = category.comments!!
                            }
                            this.carPhotoInfo = category.toCarPhotoInfo(orderInfo, this)
                            completedList.add(this)
                        }
                    }
                }
                adapterData.add(photo)
            }

            //车身照片（可选）
            //ID必须为0
            val additional = plans.singleOrNull { it.id == "0" }
            // singleOrNull gives null when no plan category, or more than one, has id "0". Either
            // case, or a limit of 0, skips the section.
            if (additional != null && additionalMaxCount > 0) {
                adapterData.add(additionalTitle)
                allPhotos.filter { additional.id == it.category_id }.let {
                    it.forEach { p ->
                        if (additional.comments.notNull()) {
                            p.comments = additional.comments!!
                        }
                        p.carPhotoInfo = additional.toCarPhotoInfo(orderInfo, p)
                        completedList.add(p)
                        adapterData.add(p)
                    }
                    // All stored additional photos are kept, and one empty slot is appended while
                    // below the limit. Example: with a limit of 10, three stored photos give three
                    // items plus one empty slot, while ten stored photos give no empty slot.
                    if (it.size < additionalMaxCount) {
                        val new = PhotoBean().apply {
                            category_id = additional.id
                            this.carPhotoInfo = additional.toCarPhotoInfo(orderInfo)
                            comments = this.carPhotoInfo.comments
                        }
                        adapterData.add(new)
                    }
                }
            }
            adapterData.add(PicTitle("照片备注"))
            adapterData.add(picRemark)

            //加载图片
            setListData(adapterData)

            //将旧图标记为无效
            allPhotos.removeAll(completedList)
            // Runs after the adapter is set. Every status-0 photo that was not placed in the grid
            // is flagged -1 in the DB.
            allPhotos.forEach {
                PhotoDb.updateStatus(it.id, -1) // -1 表示无效
            }
        }
    }

    /**
     * Builds a blank copy of an additional slot. The empty id makes updatePhoto insert it, and the
     * cloned info has its path cleared and is marked optional.
     */
    private fun createAdditionalInfo(iPicBean: PhotoBean) = PhotoBean().apply {
        id = ""
        category_id = iPicBean.category_id
        order_id = iPicBean.order_id
        comments = iPicBean.comments
        this.carPhotoInfo = iPicBean.carPhotoInfo.clone().apply {
            path = null
            isOptional = true
        }
    }

    private fun initLocation() {
        LocationUtil.location(applicationContext, object : LocationCallBack {
            override fun onLocation(address: Address?, longitude: Double, latitude: Double) {
                addr = address?.address
                lng = longitude
                lat = latitude
            }
        })
    }

    private fun setListData(adapterData: ArrayList<TakePicAdapter.IPicBean>) {
        //列表适配器
        val adapter = TakePicAdapter(this, adapterData, object : TakePicAdapter.AdapterCallback {
            // Only PhotoBeans whose category id equals getAdditionalId count as additional.
            override fun isAdditional(iPicBean: TakePicAdapter.IPicBean): Boolean {
                return when (iPicBean) {
                    is PhotoBean -> iPicBean.category_id == getAdditionalId()
                    else -> false
                }
            }

            override fun getAdditionalInfo(photoBean: PhotoBean) = createAdditionalInfo(photoBean)

            override fun getAdditionalMaxCount(iPicBean: PhotoBean) = additionalMaxCount

            override fun deletePhoto(photoBean: PhotoBean) {
                val effect = PhotoDb.delete(photoBean.id, orderId!!, Constants.serverTime)
                // A result of 0 or less rows means nothing was deleted.
                if (effect <= 0L) {
                    toast("照片信息删除失败")
                }
            }

            // Stamps the current location and order id on the photo. It then inserts when the id
            // is empty, or otherwise updates the local path.
            override fun updatePhoto(photoBean: PhotoBean) {
                photoBean.lat = lat
                photoBean.lng = lng
                photoBean.addr = addr ?: ""
                photoBean.order_id = orderId

                val effect: Long
                if (photoBean.id.isNull()) {
                    effect = PhotoDb.add(photoBean, Constants.serverTime)
                    // The id returned by a successful insert becomes the bean's id, so the next
                    // capture for this item updates it instead of inserting again.
                    if (effect > 0L) photoBean.id = effect.toString()
                } else {
                    effect = PhotoDb.updateLocalPath(photoBean, Constants.serverTime)
                }
                if (effect <= 0L) {
                    toast("图片信息插入失败")
                }
                // A photo in the leftFront45 category also becomes the order image, both in memory
                // and in OrderDb.
                if (photoBean.category_id == leftFront45Id) {
                    orderInfo?.let {
                        it.img_url = photoBean.local_path
                    }
                    OrderDb.updateImgUrl(orderId, photoBean.local_path)
                }
            }
        })

        rv_photo.adapter = adapter
        // The grid has two columns, and each item reports its own span through getSpanSize.
        rv_photo.layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return adapterData[position].getSpanSize()
                }
            }
        }
    }

    /**
     * Must match the "0" that initPicList requires for the additional category.
     */
    private fun getAdditionalId() = "0"
}
