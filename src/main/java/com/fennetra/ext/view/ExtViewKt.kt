/*
 * View and TextView helpers for throttled clicks, GONE-based visibility, touch-down callbacks, and
 * trimmed text from a TextView or FormView. They also read tags as text or a JsonArray and handle
 * keyboard actions and screen hit tests. addTextAfterListener records each watcher in
 * afterWatchers, and clearTextChangedListener reads that map to remove them all at once.
 */
package com.fennetra.ext.view

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import java.util.WeakHashMap

import com.ly.baselibrary.actor.async.DelayTask
import com.ly.baselibrary.ui.form.FormView
import com.fennetra.json.JsonArray

/**
 * 防重复点击：interval内只响应一次，延迟delay后回调
 */
fun View.setDelayClickListener(delay: Long = 50, interval: Long = 1200, block: (View) -> Unit) {
    // Each view keeps its own lastClick. With interval 1200 and delay 50, a click at 0 ms runs
    // block at about 50 ms, and any click up to 1200 ms later is dropped.
    var lastClick = 0L
    setOnClickListener {
        // The time is recorded when a click is accepted, not when the delayed callback runs.
        if (System.currentTimeMillis() - lastClick > interval) {
            lastClick = System.currentTimeMillis()
            postDelayed({ block(it) }, delay)
        }
    }
}

/**
 * 设置View是否显示，隐藏为GONE
 */
fun View.setVisible(visible: Boolean) {
    // getVisible is true only for VISIBLE, so an INVISIBLE view also reads as not visible.
    visibility = if (visible) View.VISIBLE else View.GONE
}

@JvmName("setVisibleOf")
fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

/**
 * View是否显示
 */
fun View.getVisible(): Boolean = visibility == View.VISIBLE

/**
 * 按下即回调，不等抬起
 */
fun View.setOnDownListener(block: () -> Unit) {
    setOnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            block()
        }
        // Returning true for every event means the view's own touch handling never runs, so click
        // or long-click listeners on it do not fire.
        true
    }
}

/**
 * TextView或FormView的文字（去首尾空格），其他View为空字符串
 */
fun View?.getString(): String = when (this) {
    is TextView -> text.toString().trim()
    is FormView -> text?.toString()?.trim() ?: ""
    else -> ""
}

/**
 * Text that is empty after trimming, including whitespace only, gives null.
 */
fun View?.getStringNull(): String? = getString().ifEmpty { null }

fun TextView.isEmpty(): Boolean = getString().isEmpty()

/**
 * Views that are neither TextView nor FormView are left unchanged.
 */
fun View.setText(text: CharSequence?) {
    when (this) {
        is TextView -> this.text = text
        is FormView -> this.setText(text?.toString())
    }
}

fun View.getTagString(): String? = tag?.toString()

fun View.getTagStringNull(): String? = getTagString()?.ifEmpty { null }

/**
 * tag为JsonArray时直接返回，为文字时解析，否则为空数组
 */
fun View.getTagJsonArray(): JsonArray = when (val t = tag) {
    is JsonArray -> t
    // A returned JsonArray tag is the same instance, so changes to it show in the tag. A parsed or
    // new empty array is not stored back.
    null -> JsonArray()
    else -> try {
        JsonArray(t.toString())
    } catch (e: Exception) {
        // Text that is not a JSON array makes the constructor throw, and an empty array is
        // returned instead.
        JsonArray()
    }
}

/**
 * Weak keys let a TextView be collected while it still has an entry. Only watchers added by
 * addTextAfterListener are listed here.
 */
private val afterWatchers = WeakHashMap<TextView, MutableList<TextWatcher>>()

/**
 * 输入后回调；delay大于0时，停止输入delay毫秒后才回调最后的文字
 */
fun TextView.addTextAfterListener(delay: Long = 0, after: (String) -> Unit) {
    var task: DelayTask? = null
    val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val text = "${s ?: ""}"
            if (delay <= 0) {
                after(text)
                return
            }
            // Each edit stops the previous task and schedules one with the newest text. With delay
            // 300, edits at 0 and 200 ms give a single callback at about 500 ms.
            task?.stop()
            task = object : DelayTask(delay) {
                override fun run() {
                    after(text)
                }
            }
            task?.start()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    // The watcher is recorded so that clearTextChangedListener can remove it later; watchers added
    // in other ways stay.
    afterWatchers.getOrPut(this) { ArrayList() }.add(watcher)
    addTextChangedListener(watcher)
}

/**
 * 移除addTextAfterListener加上的监听（列表复用时先清掉旧的）
 */
fun TextView.clearTextChangedListener() {
    afterWatchers.remove(this)?.forEach { removeTextChangedListener(it) }
}

/**
 * 键盘搜索键
 */
fun TextView.setOnEditorSearchListener(listener: () -> Unit) = listenEditorAction(EditorInfo.IME_ACTION_SEARCH, listener)

/**
 * 键盘完成键
 */
fun TextView.setOnEditorOkListener(listener: () -> Unit) = listenEditorAction(EditorInfo.IME_ACTION_DONE, listener)

private fun TextView.listenEditorAction(action: Int, listener: () -> Unit) {
    // setOnEditorActionListener replaces any earlier listener, so a view keeps only its last
    // search or done listener. Returning false for other actions leaves them to default handling.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == action) {
            listener()
            true
        } else {
            false
        }
    }
}

/**
 * 触摸点是否在view内（屏幕坐标）
 */
fun inRangeOfView(view: View, ev: MotionEvent): Boolean {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    val x = location[0]
    val y = location[1]
    // Edges count as inside. A view at screen position (100, 200) that is 50 by 40 accepts rawX
    // from 100 to 150 and rawY from 200 to 240.
    return ev.rawX >= x && ev.rawX <= x + view.width && ev.rawY >= y && ev.rawY <= y + view.height
}
