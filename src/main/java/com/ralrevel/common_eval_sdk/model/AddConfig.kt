/*
 * Wraps a store configuration JSON object. Plain fields are copied out once at construction, while
 * the enable/require flags, uploadConfigString and videoDemo reread the held json on each access.
 * AddConfigDb stores a subset of these values and rebuilds an AddConfig from a stored row through
 * the same constructor, so both incoming JSON and database rows pass through here.
 */
package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.model.lib.optArrayAuto
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * The json reference is kept for the object's lifetime, so later changes to it show up in the
 * computed getters but not in the copied fields.
 */
class AddConfig(val json: JSONObject) {

    var id = json.optString("id")                           //id，修改时需要传入
    var order_id = json.optString("order_id")                           //订单id
    var shop_name = json.optString("shop_name")         //门店名称
    var need_location = json.optInt("need_location")         //是否需要定位
    var need_video = json.optInt("need_video")            //是否强制录制视频

    var car_body_opt_img_count = json.optInt("car_body_opt_img_count") //车身影像可选张数
    var show_price = json.optInt("show_price")            //轻估时展示预售均价列表
    var use_vin = json.optInt("use_vin")               //是否使用车架号（vin）
    var app_show_presell_price = json.optInt("app_show_presell_price")     //销售价列表展示类型
    var need_residual_price = json.optInt("need_residual_price")        //是否需要填写残值价格
    var car_type = json.optInt("car_type")        //车型
    var app_show_mile_input = json.optInt("app_show_mile_input")        //是否显示里程输入框
    var default_storage = json.optString("default_storage")   //七牛文件上传库
    var order_draft_expire_time = json.optLong("order_draft_expire_time")//线索过期时间
    var sp_remain_order_count = json.optInt("sp_remain_order_count") //未成交订单还剩多少个
    // 上传配置，每一项按字符串读取
    var upload_config = ArrayList<String>().also { list ->
        val array: JSONArray? = json.optArrayAuto("upload_config")
        if (array != null) {
            for (i in 0 until array.length()) {
                // Each element is cast to String, and the list keeps the array's order.
                list.add(array.opt(i) as String)
            }
        }
    }
    // 门店在聚合自动获取数的必填选项 0不用 1可用 2必须
    private fun enable(key : String) = json.optInt(key).let { it == 1 || it == 2 }

    /**
     * Only the value 2 counts as required. For a key holding 1, enable gives true and require
     * gives false. A missing key reads as 0, so both give false.
     */
    private fun require(key : String) = json.optInt(key) == 2


    val enableModel get() = enable("app_order_require_model_id")
    val enableRegDate get() = enable("app_order_require_reg_date")
    val requireRegDate get() = require("app_order_require_reg_date")
    val enableMarketDate get() = enable("app_order_require_market_date")
    val requireMarketDate get() = require("app_order_require_market_date")
    val enableEngineNum get() = enable("app_order_require_engine_no")
    val requireEngineNum get() = require("app_order_require_engine_no")
    val enableColor get() = enable("app_order_require_color")
    val requireColor get() = require("app_order_require_color")
    val enableTransferCount get() = enable("app_order_require_transfer_time")
    val requireTransferCount get() = require("app_order_require_transfer_time")
    val enablePlatNum get() = enable("app_order_require_car_number")
    val requirePlatNum get() = require("app_order_require_car_number")
    val enableFromService get() = enable("app_order_require_switch_from_service")
    val requireFromService get() = require("app_order_require_switch_from_service")


    /**
     * Turns the upload_config array back into text for the database column, which AddConfigDb
     * writes instead of the parsed list.
     */
    val uploadConfigString get() = json.optArrayAuto("upload_config").toString()
    val cv_video_demo = json.optString("cv_video_demo")
    val video_demo = json.optString("video_demo")
    /**
     * Uses video_demo, and falls back to cv_video_demo when isNull holds for video_demo.
     */
    val videoDemo get() = if (video_demo.isNull) cv_video_demo else video_demo
}
