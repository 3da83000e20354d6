/*
 * Binds each OrderNetBean to one row of the net-list item layout for SDKNetListActivity. Optional
 * rows are shown only when their data or status applies, and a closed order overrides the status
 * text and its colour.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.app.Activity
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.OrderNetBean
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.setVisible
import kotlinx.android.synthetic.main.common_eval_sdk_item_net_list.view.*

class SDKNetListAdapter(val activity: Activity, list: List<*>) : BaseQuickAdapter<OrderNetBean, BaseViewHolder>(R.layout.common_eval_sdk_item_net_list, list as MutableList<OrderNetBean>) {

    override fun convert(holder: BaseViewHolder, bean: OrderNetBean) {
        holder.itemView.apply {
            text_vin.setVisible(bean.vin.notNull())
            // The reason row appears only for status -1 when a remark is present.
            text_reason.setVisible(bean.status == -1 && bean.over_remark.notNull())
            layout_assessment.setVisible(bean.status == 1)
            // When no image loader is set, the head image is not loaded.
            KDJSdk.instance.imageLoader?.display(activity, bean.pic_url, image_head)
            text_time.text = bean.update_time
            text_status.text = bean.statusName
            text_name.text = bean.model_name
            text_code.text = "任务编号：" + bean.order_no
            text_vin.text = "VIN：" + bean.vin
            text_channel.text = "评估渠道：" + bean.eval_channel_name
            text_reason.text = "拒评原因：" + bean.over_remark
            // Registering the copy button lets the activity's child-click listener for button_copy
            // receive its taps.
            holder.addOnClickListener(R.id.button_copy)
            // Negative statuses are red and all others use the primary colour.
            text_status.setTextColor(ContextCompat.getColor(activity,
                    if (bean.status < 0) R.color.common_eval_sdk_colorTextRed else R.color.common_eval_sdk_colorPrimary))
            val closed = bean.isClosed
            image_closed.setVisible(closed)
            // These lines run after the status colour is set, so the grey colour and the closed
            // text take over.
            if (closed) text_status.text = "已失效"
            if (closed) text_status.setTextColor(ContextCompat.getColor(activity, R.color.common_eval_sdk_colorTextGray))
        }
    }

}
