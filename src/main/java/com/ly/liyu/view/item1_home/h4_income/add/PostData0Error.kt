/*
 * Handles a failed customer-info request by hiding the progress dialog and showing a
 * network-failure toast.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.entity.StringCallBack

class PostData0Error(private val task: PostData0Task) : StringCallBack {
    override fun logic(s: String) {
        task.activity.progress.cancel()
        task.activity.toast("网络连接失败，请检查网络")
    }
}
