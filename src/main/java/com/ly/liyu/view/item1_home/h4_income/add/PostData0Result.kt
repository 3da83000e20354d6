/*
 * Handles the customer-info response. A successful save closes the screen. A successful continue
 * shows the arrow image and moves the pager to page 1. A failure shows the server message and
 * leaves the current page as it is.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.widget.ImageView
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager
import com.ly.liyu.R
import com.fennetra.ext.view.setVisible

class PostData0Result(private val task: PostData0Task) : NetCallBack {
    override fun result(bean: NetBean) {
        task.activity.progress.cancel()
        if (bean.success) {
            if (task.isSave) {
                task.activity.finish()
            } else {
                task.activity.findViewById<ImageView>(R.id.imageArrow).setVisible(true)
                task.activity.findViewById<MySimpleViewPager>(R.id.viewPager).select(1)
            }
        } else {
            task.activity.toast(bean.msg)
        }
    }
}
