/*
 * Posts the customer-information page. First fragment0 saves its inputs, then its data is sent
 * with the order and customer ids while a progress dialog is shown. needSave follows isSave, and
 * needLock is always 1. On success, a save closes the activity; otherwise the flow loads images
 * and moves to page 2. A failed call or a failed result shows a toast.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.widget.Button
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R

/**
 * 客户信息
 */
class SaveCustomerInfoAction(var isSave: Boolean, var activity: FinanceAddActivity) : () -> Unit {
    override fun invoke() {
        // Runs before data is read, so the logged and posted appData reflect the current inputs.
        activity.fragment0.save()
        LogUtil.d(activity.fragment0.data)
        activity.progress.show("提交中...")
        httpPost("/system/financing/addCustomerInfo")
            .param("orderId", activity.orderId)
            .param("customerId", activity.customerId)
            .param("needSave", if (isSave) 1 else 0)
            .param("needLock", 1)
            .param("appData", activity.fragment0.data.toString())
            .error(object : StringCallBack {
                override fun logic(result: String) {
                    // Both callbacks close the progress dialog first, so it is dismissed whether
                    // the call fails or returns.
                    activity.progress.cancel()
                    activity.toast("网络连接失败，请检查网络")
                }

            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    activity.progress.cancel()
                    if (netBean.success) {
                        if (isSave) {
                            activity.finish()
                        } else {
                            // When continuing, images are loaded before page 2 is selected, and
                            // the next button is relabelled for the final submit.
                            activity.fragment2.loadImage()
                            activity.findViewById<MySimpleViewPager>(R.id.viewPager).select(2)
                            activity.findViewById<Button>(R.id.buttonNext).text = "提交"
                        }

                    } else {
                        activity.toast(netBean.msg)
                    }
                }
            })
    }
}
