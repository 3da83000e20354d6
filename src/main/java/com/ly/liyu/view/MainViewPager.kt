package com.ly.liyu.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager

fun getMainViewPager(): MainViewPager? = mainViewPager

/**
 * The main screen's pager. A drag that starts on an ignored view (a chart) stays with that view
 * instead of turning the page.
 */
class MainViewPager(context: Context, attrs: AttributeSet?) : MySimpleViewPager(context, attrs) {
    private val ignoreViews = ArrayList<View>()

    fun addIgnoreView(view: View) {
        ignoreViews.add(view)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val rect = Rect()
        for (view in ignoreViews) {
            if (view.isShown && view.getGlobalVisibleRect(rect) && rect.contains(ev.rawX.toInt(), ev.rawY.toInt())) return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
