/*
 * Bundles reject comments, a reason, a reason image and an optional sample as one TakePicAdapter
 * row.
 */
package com.ralrevel.common_eval_sdk.model.reject

import com.ralrevel.common_eval_sdk.model.take_pic.PicCategory
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter

class RejectInfo(val comments: String?,
                 val reason: String?,
                 val reasonImg: String?,
                 val sample: PicCategory.Sample?): TakePicAdapter.IPicBean{
    /**
     * Same 2 as PicRemark for both view type and span size, so both share one item layout.
     */
    override fun getItemViewType(): Int {
        return 2
    }

    override fun getSpanSize(): Int {
        return 2
    }
}
