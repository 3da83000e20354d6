/*
 * Shows each entry's name with a suffix, plus a sign label that appears only when the sign is
 * non-empty. Each row has a delete button that opens a confirmation dialog naming the entry.
 * Confirming removes the entry from the shared list, animates the row's removal, and then passes
 * the removed index to the delete callback.
 */
package com.ly.liyu.view.pub

import android.app.Activity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.liyu.R

class TextSortDeleteAdapter(
    val activity: Activity,
    val list: ArrayList<TextSignBean>,
    val delete: (Int) -> Unit = {}
) : BaseQuickAdapter<TextSignBean, BaseViewHolder>(R.layout.text_delete_item, list) {
    override fun convert(holder: BaseViewHolder, bean: TextSignBean) {
        holder.setText(com.ly.baselibrary.R.id.textName, bean.name + "-材料")
        holder.getView<View>(R.id.buttonDelete).setOnClickListener {
            // The position is read when the button is clicked, not when the row is bound, so the
            // lookup matches the list after earlier removals.
            val layoutPosition = holder.layoutPosition
            val item = list[layoutPosition]
            UIDialog.show(activity, "是否移除《${item.name}-材料》？", object : CallBack {
                override fun run() {
                    // The list is changed before notifyItemRemoved, and the callback receives the
                    // index the entry had before it was removed.
                    list.removeAt(layoutPosition)
                    notifyItemRemoved(layoutPosition)
                    delete(layoutPosition)
                }
            })
        }
        holder.setText(R.id.textSign, bean.sign)
        holder.setVisible(R.id.textSign, bean.sign.length > 0)
        // Name taps go to the adapter's item-child click listener; the delete button keeps its own.
        holder.addOnClickListener(R.id.textName)
    }
}
