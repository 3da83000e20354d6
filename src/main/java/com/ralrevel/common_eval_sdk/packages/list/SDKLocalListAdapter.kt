/*
 * Binds locally stored OrderBean rows into the local list layout and handles their deletion.
 * convert fills each row from the bean and shows the checkbox only while
 * SDKLocalListActivity.isUploadSelect is set and the order is not closed. It also wires the delete
 * button to a confirmation dialog. Both dialogs lead into delete, which cancels the order in a
 * hosting SDKLocalListActivity, removes the database row, shrinks the shared list and reports the
 * new size through deleteCallback.
 */
package com.ralrevel.common_eval_sdk.packages.list

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.FileUtil
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.toast

/**
 * The constructor list is cast and handed to the base adapter as its data. Removing from it in
 * delete therefore also changes what the adapter displays and what hosts read by position.
 */
class SDKLocalListAdapter(val activity: Activity, val list: ArrayList<*>, val deleteCallback: (Int) -> Unit = {}) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.common_eval_sdk_item_local_list, list as MutableList<OrderBean>) {
    override fun convert(baseViewHolder: BaseViewHolder, model: OrderBean) {
        val view = baseViewHolder.itemView
        view.findViewById<TextView>(R.id.text_vin).setVisible(notNull(model.vin))
        // The copy button is hidden only when status is exactly 0; a null status still shows it.
        view.findViewById<TextView>(R.id.button_copy).setVisible(model.status == null || model.status != 0)
        view.findViewById<CheckBox>(R.id.checkbox).setVisible(SDKLocalListActivity.isUploadSelect && !model.isClosed)

        KDJSdk.instance.imageLoader?.display(activity, model.img_url, view.findViewById(R.id.image_head))
        view.findViewById<TextView>(R.id.text_time).text = model.updateTimeString
        val status = model.status

        val textStatus = view.findViewById<TextView>(R.id.text_status)
        // Status 11 shows the upload-state name instead of the general status name.
        if (status != null && status == 11) {
            textStatus.text = model.uploadStatusName
        } else {
            textStatus.text = model.statusName
        }

        view.findViewById<TextView>(R.id.text_name).text = if (model.model_name.isNull()) model.series_name else model.model_name
        view.findViewById<TextView>(R.id.text_code).text = "任务编号：${model.order_no ?: model.order_id}"
        view.findViewById<TextView>(R.id.text_vin).text = "VIN：${model.vin}"
        view.findViewById<TextView>(R.id.text_channel).text = "评估渠道：${model.eval_channel_name}"
        view.findViewById<CheckBox>(R.id.checkbox).isChecked = model.isSelect

        baseViewHolder.addOnClickListener(R.id.button_copy)
        // Negative statuses such as -1 or -2 are shown in red; null, 0 and positive statuses use
        // the primary color.
        val colorId = if (model.status != null && model.status!! < 0) R.color.common_eval_sdk_colorTextRed else R.color.common_eval_sdk_colorPrimary
        textStatus.setTextColor(ContextCompat.getColor(activity, colorId))

        val isClosed = model.isClosed

        view.findViewById<ImageView>(R.id.image_closed).setVisible(isClosed)
        // A closed order overrides both the text and the color set above, so these steps must stay
        // after them.
        if (isClosed) {
            textStatus.text = "已失效"
        }
        if (isClosed) {
            textStatus.setTextColor(ContextCompat.getColor(activity, R.color.common_eval_sdk_colorTextGray))
        }

        // layoutPosition is read when the button is clicked, not when the row is bound, so the
        // index reflects any removals made since binding.
        view.findViewById<TextView>(R.id.button_delete).setOnClickListener { deleteDialog(baseViewHolder.layoutPosition, model) }
    }

    private fun delete(position: Int, model: OrderBean) {
        (activity as? SDKLocalListActivity)?.cancel(model.order_id)

        // The item leaves the list only when the database reports at least one deleted row;
        // otherwise the row stays and a toast is shown. The file cleanup below runs in both cases.
        if (OrderDb.delete(model.order_id) > 0) {
            list.removeAt(position)
            notifyItemRemoved(position)
            // deleteCallback receives the remaining count, for example 0 after the last order is
            // deleted.
            deleteCallback(list.size)
        } else {
            toast(activity, "删除数据失败")
        }
        FileUtil.postDeleteOrder(model.order_id)
    }

    private fun deleteDialog(position: Int, model: OrderBean) {
        DialogBuilder.newBuilder(activity).titleVisble(View.GONE).message("是否确认删除该订单").cancelText("取消").sureText("确认").onSureClickListener {
            delete(position, model)
        }.builder().show()
    }

    // Public so hosts can handle taps on closed orders; it uses the same deletion path as the
    // row's delete button.
    fun deleteClosedDialog(position: Int, model: OrderBean) {
        DialogBuilder.newBuilder(activity).title("提示").message("该任务已失效，请删除后再次采集").cancelText("取消").sureText("确认删除").onSureClickListener {
            delete(position, model)
        }.builder().show()
    }
}
