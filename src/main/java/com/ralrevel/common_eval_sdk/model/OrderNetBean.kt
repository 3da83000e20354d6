package com.ralrevel.common_eval_sdk.model

import com.ralrevel.common_eval_sdk.core.Constants
import java.io.Serializable

class OrderNetBean : Serializable {
    var status: Int = 0
    var order_id: String = ""
    var order_no: String = ""
    var vin: String = ""
    var pic_url: String = ""
    var update_time: String = ""
    var model_name: String = ""
    var eval_channel_name: String = ""
    var reject_expire_at: Long? = 0L
    var over_remark: String = ""

    val statusName: String
        get() = OrderBean.getStatusName(status)

    // Closed once status is -2 and the non-zero expiry time has passed
    val isClosed: Boolean get() {
        // Zero means no expiry; a non-zero value is compared against Constants.serverTime, so
        // it must use the same time unit as the server clock.
        return this.status == -2 && (reject_expire_at ?: 0L) != 0L && Constants.serverTime > (reject_expire_at ?: 0L)
    }

}
