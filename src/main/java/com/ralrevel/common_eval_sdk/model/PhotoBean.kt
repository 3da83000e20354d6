/*
 * Holds one photo of an order, serving both as a picture item for the take-pic adapter and as an
 * upload item. Its field names match the T_PHOTO columns, so PhotoDb.select can fill a new
 * instance by reflection. status and upload_status take the companion's constants.
 */
package com.ralrevel.common_eval_sdk.model

import com.privetor.customcamera.CarPhotoInfo
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadItemKey

class PhotoBean : TakePicAdapter.IPicBean, IUploadItemKey {
    /**
     * Every photo of one order shares the order's id as its upload key.
     */
    override val key: String
        get() = order_id

    /**
     * Every photo uses view type 0 and spans a single grid column.
     */
    override fun getItemViewType(): Int {
        return 0
    }

    override fun getSpanSize(): Int {
        return 1
    }

    companion object {
        const val STATUS_INVALID = -1
        const val STATUS_NORMAL = 0
        const val STATUS_REJECT = 1
        const val UPLOAD_STATUS_FAILURE = -1
        const val UPLOAD_STATUS_NORMAL = 0
        const val UPLOAD_STATUS_SUCCESS = 1
        const val UPLOAD_STATUS_UPLOADING = 2
    }


    /**
     * Not stored in T_PHOTO, so select never fills it; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var carPhotoInfo: CarPhotoInfo

    /**
     * 状态
     * 0、正常
     * 1、已驳回
     */
    var status: Int = 0

    // 照片大小
    var size: Long = 0L

    // 自带
    var id: String = ""

    // 订单ID
    var order_id: String = ""

    // 驳回id
    var reject_id: String? = ""

    // 分类id
    var category_id: String = ""

    // 说明
    var comments: String = ""

    // 本地路径
    var local_path: String = ""

    // 存储路径
    var storage_path: String = ""

    /**
     * 上传状态
     * [UPLOAD_STATUS_FAILURE] 失败
     * [UPLOAD_STATUS_SUCCESS] 成功
     * [UPLOAD_STATUS_UPLOADING] 正在上传中
     * [UPLOAD_STATUS_NORMAL] 正常，未上传
     */
    var upload_status: Int = 0

    /**
     * Written by PhotoDb.updateStorage together with storage_path once an upload succeeds.
     */
    var storage: Int = 0

    // 经度
    var lng: Double = 0.toDouble()

    // 纬度
    var lat: Double = 0.toDouble()

    // 位置详细信息
    var addr: String = ""

    // 创建时间
    var create_time: Long = 0L

    // 修改时间
    var update_time: Long = 0L

}
