/*
 * Guards a change of car type. If the order already has stored photos or videos, a confirmation
 * dialog must be accepted before the car-type picker opens. If it has none, the picker opens at
 * once.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.view.View
import com.ralrevel.common_eval_sdk.model.PhotoDb
import com.ralrevel.common_eval_sdk.model.VideoDb
import com.ralrevel.common_eval_sdk.util.DialogBuilder

internal class CarTypeClick(
    private val activity: SDKAddActivity,
    private val carTypeSelectAction: CarTypeSelectAction
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The two counts are summed, so a single photo or video is enough to require confirmation;
        // cancelling leaves everything as it was.
        if (PhotoDb.count(activity.orderBean.order_id) + VideoDb.count(activity.orderBean.order_id) > 0) {
            DialogBuilder.newBuilder(activity)
                .title("更改汽车类型选项，品牌车系、照片及视频将被清空")
                .message("是否修改？")
                .cancelText("取消")
                .sureText("确认")
                .onSureClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        carTypeSelectAction.showCarTypeSelect()
                    }
                })
                .builder()
                .show()
        } else {
            carTypeSelectAction.showCarTypeSelect()
        }
    }

}
