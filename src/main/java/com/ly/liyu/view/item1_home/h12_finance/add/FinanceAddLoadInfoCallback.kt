/*
 * Handles the response that loads an order into FinanceAddActivity. On success it fills the
 * returned-result banner, but only in modify mode. It then copies the product settings into
 * activity fields: field type, the first down payment ratio and the rate list. On failure it only
 * shows the server message.
 */
package com.ly.liyu.view.item1_home.h12_finance.add

import android.view.View
import android.widget.FrameLayout
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.HtmlTextView
import com.ly.liyu.R
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.optArrayAuto
import com.fennetra.ext.view.setVisible

class FinanceAddLoadInfoCallback(private val activity: FinanceAddActivity) : NetCallBack {
    override fun result(bean: NetBean) {
        if (bean.success) {
            if (activity.isModify) {
                val data = bean.getJson("orderModificationInfo")
                // The banner and its divider line are shown only when resultLabel is non-empty,
                // but all three texts are set either way.
                val show = data.optString("resultLabel").isNotEmpty()
                activity.findViewById<FrameLayout>(R.id.viewBack).setVisible(show)
                activity.findViewById<View>(R.id.viewBackLine).setVisible(show)
                activity.findViewById<HtmlTextView>(R.id.textBackResult).set(data.optString("resultLabel"), "#ff4433")
                activity.findViewById<HtmlTextView>(R.id.textBackTime).set(data.optString("updateTime"))
                activity.findViewById<HtmlTextView>(R.id.textBackSuggest).set(data.optString("remark"), "#ff4433")
            }
            val productData = bean.getJson("productInfo")
            activity.productFieldType = productData.optInt("productFieldType")
            val downPaymentRatio = productData.optArrayAuto("downPaymentRatio")
            // Only the first down payment ratio entry is kept, and an empty array leaves
            // downPaymentRatioStart unchanged.
            if (downPaymentRatio.length() > 0) {
                activity.downPaymentRatioStart = downPaymentRatio.optString(0)
            }

            // Clearing first means a repeated load replaces the rate list rather than appending to
            // it.
            activity.rateList.clear()
            productData.optArray("finaRate").forEach {
                activity.rateList.add(RateFinanceBean(it))
            }
        } else {
            activity.toast(bean.msg)
        }
    }

}
