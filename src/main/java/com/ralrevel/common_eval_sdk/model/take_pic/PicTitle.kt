package com.ralrevel.common_eval_sdk.model.take_pic

import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter

/**
 * A section title in the photo grid: the full width (span 2), view type 1.
 */
class PicTitle(val title: String) : TakePicAdapter.IPicBean {
    var subTitle: String? = null

    override fun getItemViewType(): Int {
        return TakePicAdapter.VIEW_TYPE_TITLE
    }

    override fun getSpanSize(): Int {
        return 2
    }
}
