/*
 * Holds one photo category's capture rules as parsed by Gson and turns them into the camera's
 * CarPhotoInfo and the order's PhotoBean. Flag fields arrive as strings, and only the exact value
 * "1" counts as true. toPhotoBean builds the bean first, then passes it to toCarPhotoInfo so the
 * camera info can read its local_path. The order's sliding_door value picks between the sample and
 * sample_cv sets and between the two allow-local flags.
 */
package com.ralrevel.common_eval_sdk.model.take_pic

import com.privetor.customcamera.CarPhotoInfo
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.PhotoBean
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.google.gson.annotations.SerializedName

data class PicCategory(
        /**
         * 1: 可从相册选择
         */
        @SerializedName("allow_local")
        val allowLocal: String?,
        /**
         * 1: 可从相册选择（滑门车型）
         */
        @SerializedName("allow_local_pva")
        val allowLocalPva: String?,
        /**
         * 拍摄备注
         */
        @SerializedName("comments")
        val comments: String?,
        /**
         * 拍照指引图
         */
        @SerializedName("guide_image")
        val guideImage: String?,
        /**
         * 图片的id
         */
        @SerializedName("id")
        val id: String,
        /**
         * 1: 不压缩
         */
        @SerializedName("not_compress")
        val notCompress: String?,
        /**
         * 1: 可选拍摄
         */
        @SerializedName("optional")
        val optional: String?,
        /**
         * 正常参考图
         */
        @SerializedName("sample")
        val sample: Sample?,
        /**
         * cv参考图
         */
        @SerializedName("sample_cv")
        val sampleCv: Sample?,
        /**
         * 拍摄指引
         */
        @SerializedName("tips")
        val tips: Tips?
) {
    data class Tips(val content: String?)
    data class Sample(
            /**
             * 拍摄角度
             */
            @SerializedName("angle")
            val angle: String?,
            @SerializedName("img")
            val img: String?,
            @SerializedName("posture")
            val posture: String?,
            @SerializedName("text")
            val text: String?)

    /**
     * Sets the order id, category id and comments, with null comments becoming an empty string,
     * before the camera info is attached.
     */
    fun toPhotoBean(orderBean: OrderBean): PhotoBean {
        return PhotoBean().also {
            it.order_id = orderBean.order_id
            it.comments = comments ?: ""
            it.category_id = id
            it.carPhotoInfo = toCarPhotoInfo(orderBean, it)
        }
    }

    /**
     * When photoBean is left at its null default, path stays null. Each call builds a fresh
     * CarPhotoInfo and leaves this category unchanged.
     */
    fun toCarPhotoInfo(orderBean: OrderBean,photoBean: PhotoBean?=null) = CarPhotoInfo().also {
        it.id = id
        it.guide_image = guideImage
        it.tips = tips?.content
        // Exact string match: "1" gives true, while "0", "true" or null all give false.
        it.not_compress = notCompress == "1"
        it.optional = optional == "1"
        it.comments = comments
        // Because of the == true check, a null sliding_door behaves like false and takes the
        // normal sample branch.
        if (orderBean.sliding_door == true) { // 滑门车型使用 cv 参考图
            it.simple_angle = sampleCv?.angle
            it.simple_img = sampleCv?.img
            it.simple_posture = sampleCv?.posture
            it.simple_text = sampleCv?.text
            it.allow_local = allowLocalPva == "1"
        } else {
            it.simple_angle = sample?.angle
            it.simple_img = sample?.img
            it.simple_posture = sample?.posture
            it.simple_text = sample?.text
            it.allow_local = allowLocal == "1"
        }
        // The photo is saved in the per-order directory that FileUtil returns for this order id.
        it.save_dir = FileUtil.getOrderDir(orderBean.order_id)
        it.path =photoBean?.local_path
    }
}
