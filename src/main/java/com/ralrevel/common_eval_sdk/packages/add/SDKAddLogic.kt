/*
 * Loads what the add-order screen needs: the city and brand option lists, the channel
 * configuration, and the device location used to fill in the order. The lists are kept locally
 * under a version key and refreshed from the server on each load. Each network call goes through
 * HttpUtil against KDJHttpTarget and reports its result only through callbacks. Failures either
 * show a dialog whose retry calls the same method again or finish the activity. loadConfig and
 * location write into the SDKAddActivity's loading dialog and orderBean.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.Manifest
import android.app.Activity
import android.view.View
import com.baidu.location.Address
import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.baidulocation.LocationCallBack
import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.select_city.CityGetter
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.AddConfig
import com.ralrevel.common_eval_sdk.model.AddConfigDb
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.lib.delay
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.getInt
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.putString
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView

object SDKAddLogic {
    @JvmStatic
    fun loadCityBrandData(activity: Activity, ok: () -> Unit = {}) {
        // A stored version means an earlier load cached the lists, and null means nothing is
        // cached yet.
        val oldDataVer = getString(activity, DATA_VER_KEY)
        // Cached data is delivered immediately; the request then refreshes it.
        var isResult = false
        if (oldDataVer != null) {
            ok()
            // isResult records that ok already ran, so later failures show the error dialog only
            // when the caller has nothing to work with.
            isResult = true
        }
        // The retry calls loadCityBrandData again with the same callback.
        fun loadError() {
            safe {
                DialogBuilder.newBuilder(activity)
                        .title("获取城市车型信息失败")
                        .message("请重新加载")
                        .cancelText("退出")
                        .sureText("重试")
                        .onCancelClickListener(View.OnClickListener { activity.finish() })
                        .onSureClickListener(View.OnClickListener { loadCityBrandData(activity, ok) })
                        .builder()
                        .show()
            }
        }
        safe {
            // The cached version is sent as a request parameter, and it is null when nothing is
            // cached.
            HttpUtil
                    .Builder("/liyu-sdk/data_options")
                    .target(KDJHttpTarget)
                    .params(DATA_VER_KEY, oldDataVer)
                    .failure { _, _, _ ->
                        if (!isResult) {
                            // This runs only without cached data, because with a cache the caller
                            // has already gone ahead with the stored copy.
                            loadError()
                        }
                    }
                    .success { result: String ->
                        val requestResult = BaseModel(result)
                        if (requestResult.isSuccess(activity)) {
                            val jo = JsonUtil.toJSONObject(requestResult.data)
                            // When the versions match, the cache is current and nothing is
                            // rewritten, and ok runs only if the cache did not already trigger it.
                            // With no cached version this never matches, because optString returns
                            // a non-null string.
                            if (jo != null && oldDataVer == jo.optString(DATA_VER_KEY)) {
                                if (!isResult) {
                                    ok()
                                }
                            } else {
                                if (jo != null) {
                                    // When the version differs or nothing was cached, all three
                                    // lists are overwritten and then the new version. ok runs here
                                    // even if it already ran for the old cache, so the caller can
                                    // be invoked twice.
                                    putString(activity, DATA_CITYS, jo.optJSONObject("cities").toString())
                                    putString(activity, DATA_BRANDS, jo.optJSONObject("brands").toString())
                                    putString(activity, DATA_CV_BRANDS, jo.optJSONObject("cv_brands").toString())
                                    putString(activity, DATA_VER_KEY, jo.optString(DATA_VER_KEY))
                                    ok()
                                } else {
                                    if (!isResult) {
                                        // A successful response without a JSON data object is
                                        // handled like a network failure.
                                        loadError()
                                    }
                                }
                            }
                        } else {
                            if (!isResult) {
                                // A response that isSuccess rejects is also handled like a network
                                // failure, and again only when there is no cached data.
                                loadError()
                            }
                        }
                    }
                    .get()
        }
    }

    @JvmStatic
    fun loadConfig(activity: SDKAddActivity, ok: (AddConfig) -> Unit) {
        safe {
            // The order's channel id decides which configuration is requested.
            HttpUtil
                    .Builder("/liyu-sdk/config")
                    .target(KDJHttpTarget)
                    .params("eval_channel", activity.orderBean.eval_channel_id)
                    .failure { _, errorMsg, _ ->
                        activity.loading.dismiss()
                        // The loading indicator is dismissed first on both paths, and any
                        // transport failure closes the screen after showing its message.
                        toast(activity, errorMsg)
                        activity.finish()
                    }
                    .success { result: String ->
                        activity.loading.dismiss()
                        val requestResult = BaseModel(result)
                        // Unlike the city and brand request, this call passes false to isSuccess,
                        // and a rejected response closes the activity with a generic message.
                        if (requestResult.isSuccess(activity, false)) {
                            JsonUtil.toJSONObject(requestResult.data)?.let {
                                val cfg = AddConfig(it)
                                // The configuration is stored before the order count is checked,
                                // so it is replaced even when the screen then closes.
                                AddConfigDb.replace(cfg)
                                // Only a remaining count of exactly zero stops the flow, and any
                                // other value, including a negative one, reaches ok.
                                if (cfg.sp_remain_order_count == 0) {
                                    safe {
                                        // The dialog has only a confirm button, and confirming
                                        // closes the activity, so ok never runs in this case.
                                        DialogBuilder.newBuilder(activity)
                                                .title("提示")
                                                .message("剩余订单上传次数不足，请充值后继续使用")
                                                .sureText("确认")
                                                .showCancelButton(false)
                                                .onSureClickListener(View.OnClickListener {
                                                    activity.finish()
                                                })
                                                .builder()
                                                .show()
                                    }
                                } else {
                                    ok(cfg)
                                }
                            } ?: run {
                                // This runs when data does not parse to a JSON object, and the
                                // screen closes without calling ok.
                                toast(activity, "数据解析出错")
                                activity.finish()
                            }
                        } else {
                            toast(activity, "获取配置信息失败")
                            activity.finish()
                        }
                    }
                    .get()
        }
    }

    @JvmStatic
    fun location(isForce: Boolean, activity: SDKAddActivity) {
        // The permission request starts only after delay(500), not at once.
        delay(500) {
            // Fine and coarse location are both requested, and the location lookup begins only in
            // the granted callback.
            PermissionUtil
                    .with(activity)
                    .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    .force("定位")
                    .granted {
                        LocationUtil.location(activity,
                                object : LocationCallBack {
                                    override fun onLocation(address: Address?, lng: Double, lat: Double) {
                                        // A non-null address always updates the order's address
                                        // text and coordinates, even for an existing order.
                                        address?.let {
                                            activity.orderBean.addr = it.address
                                            activity.orderBean.lng = lng
                                            activity.orderBean.lat = lat
                                            // City and province are filled from the location only
                                            // for an order without an id, so an existing order
                                            // keeps its stored city.
                                            if (activity.orderBean.id.isNull) {
                                                // Inside this block, it is the matched city entry
                                                // rather than the address. If CityGetter finds no
                                                // entry for the city name, the city fields and the
                                                // form stay unchanged.
                                                CityGetter.get(activity, it.city)?.let {
                                                    activity.orderBean.prov_id = it.prov_id.getInt()
                                                    activity.orderBean.prov_name = it.prov_name
                                                    activity.orderBean.city_id = it.id.getInt()
                                                    activity.orderBean.city_name = it.name
                                                    // The visible form field is updated together with
                                                    // the order so that both show the same city name.
                                                    activity.findViewById<CommonEvalSdkFormView>(R.id.form_city).setText(it.name)
                                                }
                                            }
                                        } ?: run {
                                            // A null address is ignored when isForce is false.
                                            // When isForce is true, the retry button restarts the
                                            // whole flow, including the delay and the permission
                                            // request.
                                            if (isForce) {
                                                safe {
                                                    DialogBuilder.newBuilder(activity)
                                                            .title("定位失败")
                                                            .message("请重新定位")
                                                            .cancelText("退出")
                                                            .sureText("重试")
                                                            .onCancelClickListener(View.OnClickListener { activity.finish() })
                                                            .onSureClickListener(View.OnClickListener { location(isForce, activity) })
                                                            .builder()
                                                            .show()
                                                }
                                            }
                                        }
                                    }
                                })
                    }
                    .request()
        }
    }
}
