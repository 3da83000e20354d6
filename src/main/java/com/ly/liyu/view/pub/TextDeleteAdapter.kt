/*
 * Binds each TextSignBean to a row with its name, its sign (hidden when empty) and a delete
 * button. On delete it asks for confirmation through UIDialog, then removes the entry from the
 * shared list, animates the removal and passes the removed index to delete.
 */
package com.ly.liyu.view.pub

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.liyu.R

class TextDeleteAdapter(val activity: Activity, val list: ArrayList<TextSignBean>, val delete: (Int) -> Unit = {}) : BaseQuickAdapter<TextSignBean, BaseViewHolder>(R.layout.text_delete_item, list) {
    override fun convert(holder: BaseViewHolder, bean: TextSignBean) {
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name)
        holder.getView<View>(R.id.buttonDelete).setOnClickListener {
            // The position is read at click time rather than bind time, because earlier removals
            // shift rows; the confirm callback uses this captured index.
            val layoutPosition = holder.layoutPosition
            val item = list[layoutPosition]
            UIDialog.show(activity, "是否移除《" + item.name + "》？", object : CallBack {
                override fun run() {
                    list.removeAt(layoutPosition)
                    notifyItemRemoved(layoutPosition)
                    delete(layoutPosition)
                }
            })
        }
        holder.setText(R.id.textSign, bean.sign)
        holder.setVisible(R.id.textSign, bean.sign.isNotEmpty())
        // Name taps are reported through the adapter's child-click listener rather than handled
        // here.
        holder.addOnClickListener(R.id.textName)
    }
}
