/*
 * Builds one text row per list entry when constructed and keeps them in a focusable PopupWindow,
 * so show can be called again to reopen the same rows. A row click writes index, closes the popup
 * and then runs the callback, in that order.
 */
package com.ly.baselibrary.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ly.baselibrary.R
import com.ly.baselibrary.entity.SimpleBean

/**
 * A drop-down list of texts under an anchor. Choosing row i closes it, stores i in index and
 * reports SimpleBean(id = "i", name = text). With center, the list is centred under the anchor.
 */
class PopupLister(context: Context?, list: List<String>, private val callback: PopupCallback, private val center: Boolean = false) {

    fun interface PopupCallback {
        fun onSelect(index: Int, bean: SimpleBean)
    }

    /**
     * Stays 0 until a row is picked, so 0 does not tell the first row apart from no choice yet.
     */
    var index = 0
        private set

    private val content = LayoutInflater.from(context).inflate(R.layout.popup_lister, null) as LinearLayout
    /**
     * The focusable flag lets the popup take focus, so back closes it.
     */
    private val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

    init {
        list.forEachIndexed { i, s ->
            val item = LayoutInflater.from(context).inflate(R.layout.popup_lister_item, content, false) as TextView
            item.text = s
            if (center) item.gravity = Gravity.CENTER
            item.setOnClickListener {
                index = i
                popup.dismiss()
                // The bean gets the text first and the index as a string second: row 2 with text
                // "Car" gives SimpleBean("Car", "2").
                callback.onSelect(i, SimpleBean(s, i.toString()))
            }
            content.addView(item)
        }
        // A transparent background drawable, which together with isOutsideTouchable lets a tap
        // outside close the popup.
        popup.setBackgroundDrawable(ColorDrawable(0))
        popup.isOutsideTouchable = true
        popup.animationStyle = R.style.popupAnimation
    }

    fun show(anchor: View, xOff: Int, yOff: Int) {
        var x = xOff
        if (center) {
            // Measured unconstrained before showing so the list width is known: anchor 300 px wide
            // and list 200 px wide moves x right by 50.
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            x += (anchor.width - content.measuredWidth) / 2
        }
        popup.showAsDropDown(anchor, x, yOff)
    }
}
