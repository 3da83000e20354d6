/*
 * Sends the second step's order info. It saves fragment1, logs its data, shows progress and posts
 * it with the order and product ids. Its error or result callback cancels the progress.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.util.LogUtil

class PostData1Task(val activity: IncomeAddActivity, val isSave: Boolean) : () -> Unit {
    override fun invoke() {
        activity.fragment1.save()
        LogUtil.d(activity.fragment1.data)
        activity.progress.show("提交中...")
        httpPost("/system/order/addOrderInfo")
                .param("id", activity.orderId)
                .param("productId", activity.productId)
                .param("needSave", if (isSave) 1 else 0)//是否保存
                .param("appData", activity.fragment1.data.toString())

                .error(PostData1Error(this))
                .okBean(PostData1Result(this))
    }
}
