/*
 * Binds one tile of the image grid. The add tile shows a fixed plus image with no delete button,
 * while an uploaded file loads from its local path and shows a clickable delete button only when
 * the bean is editable.
 */
package com.ly.liyu.view.pub.form

import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaRectImageView
import com.ly.liyu.R

class ImageItemConverter(private val bean: FormBean) : (BaseViewHolder, PostFileBean) -> Unit {
    override fun invoke(holder: BaseViewHolder, postBean: PostFileBean) {
        val imageView = holder.getView<AlphaRectImageView>(R.id.imageView)
        if (postBean.isAdd) {
            holder.setVisible(R.id.buttonDelete, false)
            imageView.setImageResource(R.mipmap.income_post_add)
        } else {
            MyGlide.display(imageView, postBean.path)
            if (bean.canEdit) {
                holder.setVisible(R.id.buttonDelete, true)
                holder.addOnClickListener(R.id.buttonDelete)
            } else {
                holder.setVisible(R.id.buttonDelete, false)
            }
        }
    }
}
