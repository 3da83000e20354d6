/*
 * Collects the current order's fields into a string map and posts it to the create-order endpoint.
 * The order id, vin, mileage, presell price, residual months, location and the extension fields
 * are added only when the add configuration switches them on or the value is present; the other
 * fields are always sent. Before posting, it hides the soft keyboard and shows the activity's
 * loading dialog. The reply goes to SDKAddActivityOnAddSuccess, which receives this request so it
 * can reach the same activity.
 */
package com.ralrevel.common_eval_sdk.packages.add

import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.WindowUtil

/**
 * Used as a no-argument function, so it can be passed wherever a () -> Unit action is expected.
 */
class SDKAddActivityOnAddRequest(val activity: SDKAddActivity) : () -> Unit {

    override fun invoke() {
        val map = HashMap<String, String?>()
        // An existing order id turns the request into an update; without one the server creates
        // the order and the success handler stores the returned id.
        if (notNull(activity.orderBean.order_id)) {
            map["order_id"] = activity.orderBean.order_id
        }
        map["prov_id"] = java.lang.String.valueOf(activity.orderBean.prov_id)
        map["city_id"] = java.lang.String.valueOf(activity.orderBean.city_id)
        map["brand_id"] = java.lang.String.valueOf(activity.orderBean.brand_id)
        map["brand_name"] = activity.orderBean.brand_name
        map["series_id"] = java.lang.String.valueOf(activity.orderBean.series_id)
        map["series_name"] = activity.orderBean.series_name
        if (activity.addConfig.use_vin == 1) {
            map["vin"] = activity.orderBean.vin
        }
        // car_type is nullable, and a null value is sent as the text "null" rather than left out.
        map["car_type"] = java.lang.String.valueOf(activity.orderBean.car_type)
        if (activity.addConfig.app_show_mile_input == 1) {
            map["mile_age"] = java.lang.String.valueOf(activity.orderBean.mile_age)
        }
        if (activity.addConfig.app_show_presell_price == 1) {
            map["presell_price"] = java.lang.String.valueOf(activity.orderBean.presell_price)
        }
        if (activity.addConfig.need_residual_price == 1) {
            map["residual_months"] = java.lang.String.valueOf(activity.orderBean.residual_months)
        }
        map["eval_channel"] = activity.orderBean.eval_channel_id

        // The four location keys are added together, so coordinates are never sent without the
        // address and axis label.
        if (activity.addConfig.need_location == 1) {
            map["lng"] = java.lang.String.valueOf(activity.orderBean.lng)
            map["lat"] = java.lang.String.valueOf(activity.orderBean.lat)
            map["address"] = activity.orderBean.addr
            map["axis_type"] = "gcj02ll"
        }
        map["is_urgent"] = java.lang.String.valueOf(activity.orderBean.is_urgent)
        //----------扩展字段----------
        if (activity.addConfig.enableModel) {
            map["model_name"] = activity.orderBean.model_name
            map["model_id"] = java.lang.String.valueOf(activity.orderBean.model_id)
        }
        if (activity.addConfig.enableRegDate && notNull(activity.orderBean.reg_date)) {
            map["reg_date"] = activity.orderBean.reg_date
        }
        if (activity.addConfig.enableMarketDate && notNull(activity.orderBean.market_date)) {
            map["make_date"] = activity.orderBean.market_date
        }
        if (activity.addConfig.enableEngineNum && notNull(activity.orderBean.engine_num)) {
            map["engine_no"] = activity.orderBean.engine_num
        }
        if (activity.addConfig.enableColor && notNull(activity.orderBean.color)) {
            map["color"] = activity.orderBean.color
        }
        // A null count is treated as 0, so only positive counts are sent: null or 0 leaves out
        // transfer_times, while 2 sends "2".
        if (activity.addConfig.enableTransferCount && (activity.orderBean.transfer_count ?: 0) > 0) {
            map["transfer_times"] = java.lang.String.valueOf(activity.orderBean.transfer_count)
        }
        if (activity.addConfig.enablePlatNum && notNull(activity.orderBean.plat_num)) {
            map["car_number"] = activity.orderBean.plat_num
        }
        if (activity.addConfig.enableFromService && notNull(activity.orderBean.service_key)) {
            map["switch_from_service"] = activity.orderBean.service_key
        }

        // The success handler dismisses this loading dialog when the reply arrives.
        WindowUtil.hideSoft(activity)
        activity.loading.show()
        HttpUtil.Builder("/liyu-sdk/create_order")
                .target(KDJHttpTarget)
                .paramsMap(map)
                .failure(AddFailure(activity))
                .success(SDKAddActivityOnAddSuccess(this))
                .post()
    }

}
