/*
 * Holds an order's fields, with defaults for a new draft, and derives display labels from its
 * numeric status and upload-status codes. isClosed compares the order's out_time against
 * Constants.serverTime. Equality and hashing use only the ownership and identity fields, so two
 * copies of one order stay equal after status, upload state or vehicle data change. The companion
 * object holds the status codes and the shared date format that the getters use.
 */
package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.core.Constants
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("unused")
class OrderBean : Serializable {
    var id: String? = ""
    var order_id: String = ""
    var order_no: String? = null
    var system_id: String? = "che300"
    var shop_id: String? = null
    var eval_channel_id: String? = "1"
    var eval_channel_name: String? = "快定价"
    var user_id: String? = null
    var img_url: String? = ""
    /**
     * A new order starts as a draft with status 0, which getStatusName shows as 待采集.
     */
    var status: Int? = STATUS_DRAFTS
    // 1: car, 2: merchant
    var car_type: Int? = CAR_TYPE_CAR
    var sliding_door: Boolean? = false
    var upload_status: Int? = UPLOAD_STATUS_NORMAL
    var brand_id: Int? = 0
    var series_id: Int? = 0
    var brand_name: String? = ""
    var series_name: String? = ""
    var mile_age: Double? = 0.0
    var presell_price: Double? = 0.0
    var vin: String? = ""
    var city_id: Int? = 0
    var prov_id: Int? = 0
    var city_name: String? = ""
    var prov_name: String? = ""
    var residual_months: Int? = 0
    var uploader_comments: String? = ""
    var lng: Double? = 0.0
    var lat: Double? = 0.0
    var addr: String? = ""
    var is_urgent: Int? = 0
    var create_time: Long? = 0L
    var update_time: Long? = 0L
    var out_time: Long? = 0L
    var model_id: Int? = 0
    var transfer_count: Int? = -1
    var model_name: String? = null
    var reg_date: String? = null
    var market_date: String? = null
    var engine_num: String? = null
    var color: String? = null
    var plat_num: String? = null
    var service_key: String? = null
    var service_name: String? = null

    var isSelect: Boolean = false

    val statusName: String
        get() = getStatusName(status)

    /**
     * A null upload_status or any unlisted code falls through to 待上传. For example, 99 gives 排队中
     * and -1 gives 上传失败.
     */
    val uploadStatusName: String
        get() {
            var name = "待上传"
            if (upload_status != null) {
                if (upload_status == UPLOAD_STATUS_UPLOADING) {
                    name = "上传中"
                } else if (upload_status == UPLOAD_STATUS_SUCCESS) {
                    name = "上传成功"
                } else if (upload_status == UPLOAD_STATUS_FAILURE) {
                    name = "上传失败"
                } else if (upload_status == UPLOAD_STATUS_WAITING) {
                    name = "排队中"
                }
            }
            return name
        }

    /**
     * The default update_time of 0L formats as the epoch instant in the device's default time
     * zone. Only a null value returns an empty string.
     */
    val updateTimeString: String
        get() {
            return if (update_time != null) {
                DATE_FORMAT.format(Date(update_time!!))
            } else ""
        }

    /**
     * A null or zero out_time means there is no deadline, so the order is never closed. Otherwise,
     * with out_time 1000 and serverTime 1500, the order reports closed.
     */
    val isClosed: Boolean
        get() {
            if (out_time != null && out_time != 0L) {
                val current = Constants.serverTime
                return current > out_time!!
            }
            return false
        }

    // 45° image
    val leftFront45Id: String
        get() = if (car_type == null || car_type != CAR_TYPE_BUSI) "1" else "111"

    /**
     * Only id, order_id, system_id, shop_id, the two channel fields and user_id are compared.
     * Status, vehicle data and isSelect are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrderBean

        if (id != other.id) return false
        if (order_id != other.order_id) return false
        if (system_id != other.system_id) return false
        if (shop_id != other.shop_id) return false
        if (eval_channel_id != other.eval_channel_id) return false
        if (eval_channel_name != other.eval_channel_name) return false
        if (user_id != other.user_id) return false

        return true
    }

    /**
     * This hashes the same seven fields that equals() compares, so equal orders hash equally. A
     * null field contributes 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + order_id.hashCode()
        result = 31 * result + (system_id?.hashCode() ?: 0)
        result = 31 * result + (shop_id?.hashCode() ?: 0)
        result = 31 * result + (eval_channel_id?.hashCode() ?: 0)
        result = 31 * result + (eval_channel_name?.hashCode() ?: 0)
        result = 31 * result + (user_id?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val EXTRA_ORDER_ID = "order_id"

        /**
         * The upload codes are not in workflow order: uploading is 2, success is 1 and failure is
         * -1.
         */
        const val UPLOAD_STATUS_NORMAL = 0
        const val UPLOAD_STATUS_UPLOADING = 2
        const val UPLOAD_STATUS_SUCCESS = 1
        const val UPLOAD_STATUS_FAILURE = -1
        const val UPLOAD_STATUS_WAITING = 99

        const val STATUS_DRAFTS = 0
        const val STATUS_EVAL = 1

        const val STATUS_REJECT = -2
        const val STATUS_REFUSE = -1

        const val STATUS_COMPLETE = 3

        const val STATUS_PREUPLOAD = 11

        // car type
        const val CAR_TYPE_CAR = 1
        const val CAR_TYPE_BUSI = 2

        /**
         * The pattern yields values such as 2020-01-02 03:04:05.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        /**
         * This differs from getStatusName only in its fallback. Drafts, null and unknown codes
         * give 草稿箱 here and 待采集 there.
         */
        fun getStatusTitle(status: Int?): String {
            var name = "草稿箱"
            if (status == STATUS_PREUPLOAD) {
                name = "待上传"
            } else if (status == STATUS_REJECT) {
                name = "被驳回"
            } else if (status == STATUS_REFUSE) {
                name = "被拒评"
            } else if (status == STATUS_EVAL) {
                name = "评估中"
            } else if (status == STATUS_COMPLETE) {
                name = "定价完成"
            }
            return name
        }

        fun getStatusName(status: Int?): String {
            var name = "待采集"
            if (status == STATUS_PREUPLOAD) {
                name = "待上传"
            } else if (status == STATUS_REJECT) {
                name = "被驳回"
            } else if (status == STATUS_REFUSE) {
                name = "被拒评"
            } else if (status == STATUS_EVAL) {
                name = "评估中"
            } else if (status == STATUS_COMPLETE) {
                name = "定价完成"
            }
            return name
        }
    }
}
