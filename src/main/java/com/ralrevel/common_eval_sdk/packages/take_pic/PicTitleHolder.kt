/*
 * Shows a PicTitle's title and subtitle as a header row of the photo list, holding no state beyond
 * its two views.
 */
package com.ralrevel.common_eval_sdk.packages.take_pic

import android.content.Context
import android.widget.TextView

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.take_pic.PicTitle

class PicTitleHolder(context: Context) : TakePicAdapter.BHolder(context, R.layout.common_eval_sdk_item_take_pic_title) {
    val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
    val tvSubTitle: TextView = itemView.findViewById(R.id.tv_sub_title)
    override fun bindHolder(bean: TakePicAdapter.IPicBean, position: Int) {
        // The cast throws if the bean is not a PicTitle, so only title view types may reach this
        // holder.
        val picTitle = bean as PicTitle
        tvTitle.text = picTitle.title
        tvSubTitle.text = picTitle.subTitle
    }

}
