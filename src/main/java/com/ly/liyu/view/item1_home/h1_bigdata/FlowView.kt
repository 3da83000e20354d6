package com.ly.liyu.view.item1_home.h1_bigdata

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.liyu.R

/**
 * The row of result tags of a big-data item, one label per result. The tags take no touches, so a
 * tap on them opens the row.
 */
class FlowView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    @Suppress("UNUSED_PARAMETER")
    fun setViews(list: List<String>, onClick: (String) -> Unit) {
        removeAllViews()
        list.forEach { s ->
            addView(TextView(context).apply {
                text = s
                setTextColor(resources.getColor(R.color.colorPrimary))
                setPadding(0, 4, 16, 4)
            })
        }
    }
}
