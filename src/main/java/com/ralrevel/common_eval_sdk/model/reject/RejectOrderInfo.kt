/*
 * Gson model of a rejected evaluation order, with converters into the app's order and camera
 * types. toOrderBean copies order-level fields into a new OrderBean. Each RejectPhoto becomes a
 * CarPhotoInfo for the camera, taking the parent order as input. The order's slidingDoor flag
 * decides which sample guidance and which local-upload flag that photo uses, and the order id
 * gives its save directory.
 */
package com.ralrevel.common_eval_sdk.model.reject

import com.privetor.customcamera.CarPhotoInfo
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.take_pic.PicCategory
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.google.gson.annotations.SerializedName

/**
 * Each property maps to the server key in its SerializedName; photo, suppleImages and video are
 * nullable, so a response without photos still parses.
 */
data class RejectOrderInfo(@SerializedName("model_name") val modelName: String?,
                           @SerializedName("car_type") val carType: Int,
                           @SerializedName("sliding_door") val slidingDoor: Boolean,
                           @SerializedName("eval_channel_id") val evalChannelId: String?,
                           @SerializedName("residual_months") val residualMonths: Int,
                           @SerializedName("brand_id") val brandId: Int,
                           @SerializedName("brand_name") val brandName: String,
                           @SerializedName("cert_photo_comments") val certPhotoComments: String?,
                           @SerializedName("city_id") val cityId: Int,
                           @SerializedName("city_name") val cityName: String,
                           @SerializedName("img_url") val imgUrl: String,
                           @SerializedName("more_photo_comments") val morePhotoComments: String?,
                           @SerializedName("order_id") val orderId: String,
                           @SerializedName("photo") val photo: List<RejectPhoto>?,
                           @SerializedName("prov_id") val provId: Int,
                           @SerializedName("prov_name") val provName: String?,
                           @SerializedName("reject_expire_at") val rejectExpireAt: Long,
                           @SerializedName("series_id") val seriesId: Int,
                           @SerializedName("series_name") val seriesName: String?,
                           @SerializedName("shop_id") val shopId: String?,
                           @SerializedName("supple_images") val suppleImages: List<RejectPhoto>?,
                           @SerializedName("user_id") val userId: String?,
                           @SerializedName("video") val video: Video?,
                           @SerializedName("vin") val vin: String?,
                           @SerializedName("eval_channel_order_id") val evalChannelOrderId: String?,
                           @SerializedName("mile_age") val mileAge: Float,
                           @SerializedName("comments") val comments: String?) {

    //把驳回单信息转换成OrderBean
    fun toOrderBean(): OrderBean {
        // Photo lists, video, certPhotoComments, morePhotoComments and evalChannelOrderId are not
        // copied here; photos are converted one by one through RejectPhoto.toCarPhotoInfo.
        val bean = OrderBean()
        bean.order_id = orderId
        // Every bean built here gets status -2, whatever the server sent.
        bean.status = -2
        bean.shop_id = shopId
        bean.eval_channel_id = evalChannelId
        // The response model has no channel name field, so the name slot receives the channel id.
        bean.eval_channel_name = evalChannelId
        bean.user_id = userId
        bean.car_type = carType
        // Widening Float to Double keeps the float's binary value, e.g. 1.1f becomes
        // 1.100000023841858 rather than 1.1.
        bean.mile_age = mileAge.toDouble()
        bean.series_id = seriesId
        bean.series_name = seriesName
        bean.brand_id = brandId
        bean.brand_name = brandName
        bean.city_id = cityId
        bean.city_name = cityName
        bean.prov_id = provId
        bean.prov_name = provName
        bean.img_url = imgUrl
        bean.vin = vin
        bean.residual_months = residualMonths
        // The reject deadline is stored as the bean's out_time.
        bean.out_time = rejectExpireAt
        bean.uploader_comments = comments
        // system_id comes from the global Constants, not from the response.
        bean.system_id = Constants.systemId
        bean.sliding_door = slidingDoor
        return bean
    }

    // The order's video carries its own reject flag and comments, separate from the per-photo
    // ones.
    data class Video(@SerializedName("id") val id: String,
                     @SerializedName("is_rejected") val isRejected: Boolean,
                     @SerializedName("order_id") val orderId: String,
                     @SerializedName("reject_comments") val rejectComments: String?,
                     @SerializedName("video_url") val videoUrl: String)

    // Every parameter has a default, so Kotlin also generates a no-arg constructor, and Gson can
    // keep these defaults for keys missing from the JSON. Flags are "1"/"0" strings, and either
    // "id" or "category_id" fills categoryId.
    data class RejectPhoto(@SerializedName("allow_local")
                           val allowLocal:String? ="1",
                           @SerializedName("allow_local_pva")
                           val allowLocalPva:String? ="1",
                           @SerializedName("comments")
                           val comments: String = "",
                           @SerializedName(value = "id", alternate = ["category_id"])
                           val categoryId: String = "",
                           @SerializedName("original_id")
                           val originalId: String = "",
                           @SerializedName("guide_image")
                           val guideImage: String? = "",
                           @SerializedName("not_compress")
                           val notCompress: String = "0",
                           @SerializedName("optional")
                           val optional: String = "0",
                           @SerializedName("pic_name")
                           val picUrl: String? = null,
                           @SerializedName("reject_comments")
                           val rejectComments: String? = null,
                           @SerializedName("sample")
                           val sample: PicCategory.Sample? = null,
                           @SerializedName("sample_cv")
                           val sampleCv:PicCategory.Sample? = null,
                           @SerializedName("tips")
                           val tips: PicCategory.Tips? = null,
                           @SerializedName("max_count")
                            val maxCount: Int=1
    ) {

        // Picks sampleCv for sliding-door orders, else sample; toCarPhotoInfo makes the same
        // choice inline rather than calling this.
        fun getSample(slidingDoor: Boolean) = if (slidingDoor) sampleCv else sample


        fun toCarPhotoInfo(orderInfo: RejectOrderInfo): CarPhotoInfo {
            val info = CarPhotoInfo()
            info.id = categoryId
            info.guide_image = guideImage
            // Only the tips text is passed on; a missing tips object gives null.
            info.tips = if (tips != null) tips.content else null
            // Only the exact string "1" counts as true; "0", null or "true" all give false.
            info.not_compress = notCompress == "1"
            info.optional = optional == "1"
            // Comments are always blanked, so neither comments nor rejectComments reach the camera
            // info.
            info.comments = ""
            // The branch follows the order's flag, not the photo. With slidingDoor true and
            // sampleCv null, all four simple fields are null even when sample is set, and
            // allow_local comes from allowLocalPva.
            if (orderInfo.slidingDoor) {
                info.simple_angle = sampleCv?.angle
                info.simple_img = sampleCv?.img
                info.simple_posture = sampleCv?.posture
                info.simple_text = sampleCv?.text
                info.allow_local = allowLocalPva == "1"
            } else {
                info.simple_angle = sample?.angle
                info.simple_img = sample?.img
                info.simple_posture = sample?.posture
                info.simple_text = sample?.text
                info.allow_local = allowLocal == "1"
            }
            // The directory is derived from the parent order's id, not from the photo's own
            // fields.
            info.save_dir = FileUtil.getOrderDir(orderInfo.orderId)
            return info
        }


    }


}
