/*
 * Wraps an optional, mutable remark as a TakePicAdapter row with view type 2 and span 2.
 */
package com.ralrevel.common_eval_sdk.model.take_pic

import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicAdapter

class PicRemark(var remark: String?=null): TakePicAdapter.IPicBean {
    override fun getItemViewType(): Int {
        return 2
    }

    override fun getSpanSize(): Int {
        return 2
    }
}
