/*
 * Sends the first step's customer info. It saves fragment0, logs its data and shows progress. It
 * then posts that data as a string with the order and customer ids and needLock fixed at 1.
 * PostData0Error or PostData0Result cancels the progress.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.util.LogUtil

class PostData0Task(val activity: IncomeAddActivity, val isSave: Boolean) : () -> Unit {
    override fun invoke() {
        // This runs before data is read, so the logged and sent values come after it.
        activity.fragment0.save()
        LogUtil.d(activity.fragment0.data)
        activity.progress.show("提交中...")
        httpPost("/system/order/addCustomerInfo")
                .param("orderId", activity.orderId)
                .param("customerId", activity.customerId)
                .param("needSave", if (isSave) 1 else 0)//是否保存
                .param("needLock", 1)//0未锁定，1锁定
                .param("appData", activity.fragment0.data.toString())

                .error(PostData0Error(this))
                .okBean(PostData0Result(this))
    }
}
