/*
 * Extensions for a vertical RecyclerView, its click listeners and BaseQuickAdapter, plus
 * BaseViewHolder text helpers. Each click helper wraps a BaseQuickAdapter listener and adds it as
 * an item touch listener. It also returns that listener, so a caller can pass it to
 * removeOnItemTouchListener later. addDelayItemClickListener adds throttling on top of
 * addOnItemClickListener, and setQuickAdapter attaches what createAdapter builds.
 */
package com.fennetra.ext.view

import android.content.Context
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ly.baselibrary.ui.LabelTextView
import com.fennetra.ext.java.c

/**
 * 竖向列表；isScroll为false时列表自身不滚动（放在可滚动的页面里）
 */
fun RecyclerView.init(context: Context?, isScroll: Boolean = false) {
    // With isScroll false, canScrollVertically is always false, so the list never scrolls itself.
    // Nested scrolling is also turned off below, which leaves all scrolling to the page around it.
    layoutManager = object : LinearLayoutManager(context) {
        override fun canScrollVertically() = isScroll && super.canScrollVertically()
    }
    itemAnimator = DefaultItemAnimator()
    isNestedScrollingEnabled = isScroll
}

/**
 * recyclerView 条目点击事件，位置不含header
 */
fun RecyclerView.addOnItemClickListener(onClick: (Int) -> Unit): RecyclerView.OnItemTouchListener =
    object : OnItemClickListener() {
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            onClick(position)
        }
    }.also { addOnItemTouchListener(it) }

/**
 * 防重复的条目点击：interval内只响应一次，延迟delay后回调
 */
fun RecyclerView.addDelayItemClickListener(delay: Long = 50, interval: Long = 1200, onClick: (Int) -> Unit) {
    // Each call keeps its own lastClick. With interval 1200, clicks at 0 and 1300 ms are handled.
    // A click at 800 ms is dropped, and so is one at exactly 1200 ms, because the check is
    // strictly greater.
    var lastClick = 0L
    addOnItemClickListener { position ->
        if (System.currentTimeMillis() - lastClick > interval) {
            lastClick = System.currentTimeMillis()
            // position is captured at the click, so onClick gets that value even if the list
            // changes during the delay.
            postDelayed({ onClick(position) }, delay)
        }
    }
}

/**
 * recyclerView 子布局点击事件（子View需在convert里addOnClickListener），id为0时任一子View都回调
 */
fun RecyclerView.addOnItemChildClickListener(id: Int = 0, onClick: (Int) -> Unit): RecyclerView.OnItemTouchListener =
    object : OnItemChildClickListener() {
        override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View?, position: Int) {
            // With a nonzero id, a null view never matches, so nothing is called.
            if (id == 0 || view?.id == id) {
                onClick(position)
            }
        }
    }.also { addOnItemTouchListener(it) }

/**
 * Builds an adapter that forwards each bind to convert. It is not attached to any RecyclerView,
 * and list goes straight to the adapter constructor.
 */
fun <T> createAdapter(layoutId: Int, list: List<T>, convert: (BaseViewHolder, T) -> Unit): BaseQuickAdapter<T, BaseViewHolder> {
    return object : BaseQuickAdapter<T, BaseViewHolder>(layoutId, list) {
        override fun convert(helper: BaseViewHolder, item: T) {
            convert.invoke(helper, item)
        }
    }
}

/**
 * 创建适配器并设给recyclerView
 */
fun <T> RecyclerView.setQuickAdapter(layoutId: Int, list: List<T>, convert: (BaseViewHolder, T) -> Unit): BaseQuickAdapter<T, BaseViewHolder> {
    val quickAdapter = createAdapter(layoutId, list, convert)
    adapter = quickAdapter
    return quickAdapter
}

/**
 * 显示为 标签+text：LabelTextView用自己的标签，其他TextView用布局里写的文字（首次记在tag里）
 */
fun BaseViewHolder.setLabel(id: Int, text: String?): BaseViewHolder {
    val view = getView<TextView>(id)
    if (view is LabelTextView) {
        view.text = text
        return this
    }
    // The layout text is saved in tag on the first call only, so later calls replace the value
    // instead of appending. With layout text "Name: ", setting "Ann" and then "Bob" shows "Name:
    // Bob". A tag that is already set on the view becomes the label instead.
    if (view.tag == null) {
        view.tag = view.text.toString()
    }
    // A null text leaves just the label.
    view.text = "${view.tag}${text ?: ""}"
    return this
}

@JvmName("setLabelOf")
fun setLabel(holder: BaseViewHolder, id: Int, text: String?) = holder.setLabel(id, text)

/**
 * 以color色显示text
 */
fun BaseViewHolder.setHtml(id: Int, text: String?, color: String): BaseViewHolder =
        setText(id, Html.fromHtml((text ?: "").c(color)))

@JvmName("setHtmlOf")
fun setHtml(holder: BaseViewHolder, id: Int, text: String?, color: String) = holder.setHtml(id, text, color)
