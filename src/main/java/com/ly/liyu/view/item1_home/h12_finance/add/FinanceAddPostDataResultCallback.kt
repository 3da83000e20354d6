/*
 * Handles the reply to FinanceAddPostData0Action and always cancels the activity progress first.
 * On success, a save closes the activity. Otherwise it reveals the arrow, moves the pager to its
 * second page and loads the payee info. A failure only shows the server message.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.widget.ImageView
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager
import com.ly.liyu.R
import com.fennetra.ext.view.setVisible

class FinanceAddPostDataResultCallback(private val action: FinanceAddPostData0Action) : NetCallBack {
    override fun result(bean: NetBean) {
        action.activity.progress.cancel()
        if (bean.success) {
            if (action.isSave) {
                action.activity.finish()
            } else {
                action.activity.findViewById<ImageView>(R.id.imageArrow).setVisible(true)
                action.activity.findViewById<MySimpleViewPager>(R.id.viewPager).select(1)
                action.activity.loadPayeeInfo()
            }
        } else {
            action.activity.toast(bean.msg)
        }
    }

}
