/*
 * Supplies the evaluation configuration for an order and reports through the success and error
 * lambdas. A configuration stored locally for the order id is returned at once. Otherwise the
 * optional loading dialog is shown, and the config is requested by the order's eval channel id.
 */
package com.ralrevel.common_eval_sdk.util

import com.privetor.retrofit.HttpUtil
import com.privetor.retrofit.interfaces.Failure
import com.privetor.retrofit.interfaces.Success
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.model.AddConfig
import com.ralrevel.common_eval_sdk.model.AddConfigDb
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.OrderBean

object EvalConfigUtil {

    fun loadConfig(orderInfo: OrderBean,
                   ld: LoadingDialog?,
                   success: (AddConfig) -> Unit,
                   error: (String) -> Unit) {
        // 先从本地取配置信息，跳过加载
        val localConfig = AddConfigDb.select(orderInfo.order_id)
        // The local path neither shows the dialog nor contacts the server.
        if (localConfig != null) {
            success(localConfig)
            return
        }
        ld?.show()
        HttpUtil.Builder("/liyu-sdk/config")
            .params("eval_channel", orderInfo.eval_channel_id)
            .target(KDJHttpTarget)
            .failure(object : Failure {
                override fun onFailure(i: Int, s: String?, e: Throwable) {
                    // The dialog is dismissed on every network outcome before either lambda is
                    // called.
                    ld?.dismiss()
                    error(s ?: "加载配置信息失败")
                }
            })
            .success(object : Success {
                override fun onSuccess(s: String) {
                    ld?.dismiss()
                    val baseModel = BaseModel(s)
                    if (baseModel.isSuccess(KDJSdk.instance.context, true)) {
                        // The data field must parse as a JSON object; a parse that yields null is
                        // reported as a parse error rather than passed to AddConfig.
                        val config = JsonUtil.toJSONObject(baseModel.data)
                        if (config != null) {
                            success(AddConfig(config))
                        } else {
                            error("配置信息解析错误")
                        }
                    } else {
                        // The server message is used when present, otherwise a generic
                        // load-failure text.
                        error(baseModel.msg ?: "加载配置信息失败")
                    }
                }
            })
            .post()
    }
}
