package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadItemKey

/**
 * Keyed by order_id like PhotoBean, so uploads group by order.
 */
class VideoBean : IUploadItemKey {
    override val key: String
        get() = order_id

    /**
     * These hold the same values as PhotoBean's constants; keep both sets in step.
     */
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
     * 状态
     * [STATUS_NORMAL] 正常
     * [STATUS_REJECT] 已驳回
     */
    var status: Int = 0

    // 大小
    var size: Int = 0

    // 自带
    var id = ""

    // 订单ID
    var order_id = ""

    // 驳回id
    var reject_id: String? = ""

    // 本地路径
    var local_path = ""

    var storage_path = ""

    /**
     * 上传状态
     * [UPLOAD_STATUS_FAILURE] 失败
     * [UPLOAD_STATUS_SUCCESS] 成功
     * [UPLOAD_STATUS_UPLOADING] 正在上传中
     * [UPLOAD_STATUS_NORMAL] 正常，未上传
     */
    var upload_status: Int = 0

    var storage = 0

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
