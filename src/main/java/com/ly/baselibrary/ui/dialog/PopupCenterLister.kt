/*
 * Wraps a PopupLister created with center set to true and hands each selection on to its own
 * callback type, so callers use PopupCenterLister.PopupCallback rather than PopupLister's.
 */
package com.ly.baselibrary.ui.dialog

import android.content.Context
import android.view.View
import com.ly.baselibrary.entity.SimpleBean

/**
 * A PopupLister with centred rows, centred under its anchor.
 */
class PopupCenterLister(context: Context?, list: List<String>, callback: PopupCallback) {

    fun interface PopupCallback {
        fun onSelect(index: Int, bean: SimpleBean)
    }

    /**
     * The lambda adapts PopupLister's callback to this class's one; the trailing true is center.
     */
    private val lister = PopupLister(context, list, { i, bean -> callback.onSelect(i, bean) }, true)

    fun show(anchor: View, xOff: Int, yOff: Int) {
        lister.show(anchor, xOff, yOff)
    }
}
