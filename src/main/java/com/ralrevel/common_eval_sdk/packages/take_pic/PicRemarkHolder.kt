/*
 * Binds a PicRemark to an editable comment box and an x/50 length counter, copying every edit back
 * into the bean's remark. A holder is reused across beans, so each bind detaches the old watcher,
 * fills the field and counter, and only then attaches a watcher that captures the current bean.
 */
package com.ralrevel.common_eval_sdk.packages.take_pic

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.model.take_pic.PicRemark
import com.ralrevel.common_eval_sdk.util.notNull

class PicRemarkHolder(context: Context) : TakePicAdapter.BHolder(context, R.layout.common_eval_sdk_item_take_pic_remark) {
    val etComments: EditText = itemView.findViewById(R.id.et_comments)
    val tvCommentsCount: TextView = itemView.findViewById(R.id.tv_comment_count)
    var textWatcher: TextWatcher? = null
    override fun bindHolder(bean: TakePicAdapter.IPicBean, position: Int) {
        val picRemark = bean as PicRemark
        // Without this removal, setText below would write the new text into the bean bound
        // previously, and watchers would pile up on the field.
        etComments.removeTextChangedListener(textWatcher)
        textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                picRemark.remark = s.toString()
                tvCommentsCount.text = s.length.toString() + "/50"
            }
        }
        val remark = picRemark.remark
        etComments.setText(remark)
        // A null remark resets the counter to zero.
        if (notNull(remark)) {
            tvCommentsCount.text = remark!!.length.toString() + "/" + 50
        } else {
            tvCommentsCount.text = "0/" + 50
        }
        // Attached last so the setText above does not fire it.
        etComments.addTextChangedListener(textWatcher)
    }

}
