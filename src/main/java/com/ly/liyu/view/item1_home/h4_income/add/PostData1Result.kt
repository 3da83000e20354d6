/*
 * Handles the order-info response. A successful save closes the screen. A successful continue
 * moves the pager to page 2 and relabels the next button. A failure shows the server message.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.widget.Button
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager
import com.ly.liyu.R

class PostData1Result(private val task: PostData1Task) : NetCallBack {
    override fun result(bean: NetBean) {
        task.activity.progress.cancel()
        if (bean.success) {
            if (task.isSave) {
                task.activity.finish()
            } else {
                task.activity.findViewById<MySimpleViewPager>(R.id.viewPager).select(2)
                // The button on page 2 now reads as a submit instead of a next step.
                task.activity.findViewById<Button>(R.id.buttonNext).text = "提交"
            }
        } else {
            task.activity.toast(bean.msg)
        }
    }
}
