/*
 * Binds one tile of the video grid. The add tile shows an add icon over a cleared image with no
 * delete button. An uploaded video shows a play icon over a frame loaded from its path, with a
 * clickable delete button only when the bean is editable.
 */
package com.ly.liyu.view.pub.form

import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaRectImageView
import com.ly.liyu.R

class VideoItemConverter(private val bean: FormBean) : (BaseViewHolder, PostFileBean) -> Unit {
    override fun invoke(holder: BaseViewHolder, postBean: PostFileBean) {
        val imageView = holder.getView<AlphaRectImageView>(R.id.imageView)
        if (postBean.isAdd) {
            holder.setImageResource(R.id.viewPlay, R.mipmap.video_add)
            imageView.setImageDrawable(null)
            holder.setVisible(R.id.buttonDelete, false)
        } else {
            holder.setImageResource(R.id.viewPlay, R.mipmap.video_play)
            MyGlide.displayVideoImage(imageView, postBean.path)
            if (bean.canEdit) {
                holder.setVisible(R.id.buttonDelete, true)
                holder.addOnClickListener(R.id.buttonDelete)
            } else {
                holder.setVisible(R.id.buttonDelete, false)
            }
        }
    }
}
