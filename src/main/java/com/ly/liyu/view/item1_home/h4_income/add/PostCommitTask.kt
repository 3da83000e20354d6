/*
 * Posts the order commit with needSave 1 for a save or 0 for a submit, after showing progress;
 * PostCommitError or PostCommitResult cancels it.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.httpPost

class PostCommitTask(val activity: IncomeAddActivity, val isSave: Boolean) : () -> Unit {
    override fun invoke() {
        activity.progress.show("提交中...")
        httpPost("/system/order/commit")
                .param("orderId", activity.orderId)
                .param("needSave", if (isSave) 1 else 0)
                .error(PostCommitError(this))
                .okBean(PostCommitResult(this))
    }
}
