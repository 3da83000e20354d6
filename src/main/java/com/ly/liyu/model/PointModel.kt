/*
 * Holds unread counts for seven message types in one process-wide object. For types 1, 2, 4 and 6,
 * the setter pushes each new count to that type's bubble view when one is registered. The other
 * types only store the number. clear resets one type or all of them through the same setters, so
 * registered bubbles update too.
 */
package com.ly.liyu.model

import com.ly.baselibrary.ui.bubble.DragBubbleView

/**
 * Unread message counts by message type, shown on the message overview's bubbles.
 */
object PointModel {
    /**
     * Bubble views to update; while a view is null, the count for that type is only stored.
     */
    var msg1View: DragBubbleView? = null
    var msg2View: DragBubbleView? = null
    var msg4View: DragBubbleView? = null
    var msg6View: DragBubbleView? = null

    var pointMsg1Count = 0
        set(value) { field = value; msg1View?.setNumber(value) }
    var pointMsg2Count = 0
        set(value) { field = value; msg2View?.setNumber(value) }
    var pointMsg3Count = 0
    var pointMsg4Count = 0
        set(value) { field = value; msg4View?.setNumber(value) }
    var pointMsg5Count = 0
    var pointMsg6Count = 0
        set(value) { field = value; msg6View?.setNumber(value) }
    var pointMsg7Count = 0

    fun clear() {
        for (type in 1..7) clear(type)
    }

    fun clear(type: Int) {
        // A type outside 1 to 7 matches no branch and is ignored.
        when (type) {
            1 -> pointMsg1Count = 0
            2 -> pointMsg2Count = 0
            3 -> pointMsg3Count = 0
            4 -> pointMsg4Count = 0
            5 -> pointMsg5Count = 0
            6 -> pointMsg6Count = 0
            7 -> pointMsg7Count = 0
        }
    }
}
