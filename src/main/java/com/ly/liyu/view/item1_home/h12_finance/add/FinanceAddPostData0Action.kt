package com.ly.liyu.view.item1_home.h12_finance.add

import com.ly.baselibrary.httpPost

/**
 * 客户信息（第一步）: sends the customer form; the callbacks close the screen on a save or move on to the
 * order step.
 */
class FinanceAddPostData0Action(val activity: FinanceAddActivity, val isSave: Boolean) : () -> Unit {
    override fun invoke() {
        activity.fragment0.save()
        activity.progress.show("提交中...")
        httpPost("/system/financing/addCustomerInfo")
            .param("orderId", activity.orderId)
            .param("customerId", activity.customerId)
            .param("needSave", if (isSave) 1 else 0)
            .param("needLock", 1)
            .param("appData", activity.fragment0.data.toString())
            .error(FinanceAddPostDataErrorCallback(this))
            .okBean(FinanceAddPostDataResultCallback(this))
    }
}
