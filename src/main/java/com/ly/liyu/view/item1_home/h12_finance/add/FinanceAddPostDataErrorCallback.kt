/*
 * Failure callback for FinanceAddPostData0Action: it hides the activity's progress and shows a
 * connection-failure toast.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.baselibrary.entity.StringCallBack

class FinanceAddPostDataErrorCallback(private val action: FinanceAddPostData0Action) : StringCallBack {
    override fun logic(error: String) {
        action.activity.progress.cancel()
        action.activity.toast("网络连接失败，请检查网络")
    }
}
