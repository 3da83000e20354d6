/*
 * Posts the order-information page. First fragment1.saveSpecial runs, then its data is turned into
 * a parameter map. That map is sent with the order id, product id, loan bank and a computed
 * receive date while a progress dialog is shown. On success, a save closes the activity; otherwise
 * images are loaded, page 2 is selected and the next button is relabelled. A failed call or a
 * failed result shows a toast.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.widget.Button
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.viewpager.MySimpleViewPager
import com.ly.liyu.R
import java.util.Date

/**
 * 订单信息
 */
class SaveOrderInfoAction(var isSave: Boolean, var activity: FinanceAddActivity) : () -> Unit {
    override fun invoke() {
        activity.fragment1.saveSpecial()
        activity.progress.show("提交中...")
        // map may be null, hence the safe call when reading bankLoan for receiveAmt.
        val map = activity.getMap(activity.fragment1.data)
        // receiveDt is used as a number of days to add to now. For example, 3 adds 3 × 86,400,000
        // ms = 259,200,000 ms.
        val currentTimeMillis = System.currentTimeMillis() + activity.receiveDt * 24 * 60 * 60 * 1000
        val d = Date(currentTimeMillis)
        // formatDate2 turns the future date into the text sent as receiveDt.
        val format = activity.formatDate2(d)
        httpPost("/system/financing/addOrderInfo")
            .param("id", activity.orderId)
            .param("productId", activity.productId)
            .param("needSave", if (isSave) 1 else 0)
            .param("receiveAmt", map?.get("bankLoan"))
            .param("lonBnkNm", activity.lonBnkNm)//贷款银行
            .param("receiveDt", format)
            .param(map)
            .error(object : StringCallBack {
                override fun logic(result: String) {
                    activity.progress.cancel()
                    activity.toast("网络连接失败，请检查网络")
                }

            }).okBean(object : NetCallBack {
                override fun result(netBean: NetBean) {
                    activity.progress.cancel()
                    // Both outcomes cancel the dialog first; only a successful result changes the
                    // screen.
                    if (netBean.success) {
                        if (isSave) {
                            activity.finish()
                        } else {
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
