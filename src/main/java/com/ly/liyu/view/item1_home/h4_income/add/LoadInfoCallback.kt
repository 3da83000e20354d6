/*
 * Handles the response that loads the order's base info. On success it shows the returned-order
 * notice when editing, then stores the product field type, the starting down-payment ratio and the
 * rate table on the activity; on failure it shows the server message as a toast. FormFieldBinder
 * later reads the stored starting ratio as the default for the down-payment field.
 */
package com.ly.liyu.view.item1_home.h4_income.add

import android.view.View
import android.widget.FrameLayout

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.ui.HtmlTextView
import com.ly.liyu.R
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.optArrayAuto
import com.fennetra.ext.view.setVisible

/**
 * 加载基本信息【包含首付比例和利率等】
 */
class LoadInfoCallback(private val activity: IncomeAddActivity) : NetCallBack {
    override fun result(bean: NetBean) {
        if (bean.success) {
            //退回信息
            if (activity.isModify) {
                val opt = bean.getJson("orderModificationInfo")
                // The return banner and its divider are shown only when resultLabel is non-empty,
                // but the three texts are set either way.
                val result = opt.optString("resultLabel").isNotEmpty()
                activity.findViewById<FrameLayout>(R.id.viewBack).setVisible(result)
                activity.findViewById<View>(R.id.viewBackLine).setVisible(result)
                activity.findViewById<HtmlTextView>(R.id.textBackResult).set(opt.optString("resultLabel"), "#ff4433")
                activity.findViewById<HtmlTextView>(R.id.textBackTime).set(opt.optString("updateTime"))
                activity.findViewById<HtmlTextView>(R.id.textBackSuggest).set(opt.optString("remark"), "#ff4433")
            }
            //获取首付比例和利率等
            val opt = bean.getJson("productInfo")
            activity.productFieldType = opt.optInt("productFieldType")
            //首付比例
            val ratioList = opt.optArrayAuto("downPaymentRatio")
            // Only the first downPaymentRatio entry is used. With an empty array,
            // downPaymentRatioStart keeps its previous value.
            if (ratioList.length() > 0) {
                ratioList.optString(0).apply {
                    activity.downPaymentRatioStart = this
                }
            }
            //利息表
            activity.rateList.clear()
            opt.optArray("finaRate").forEach {
                activity.rateList.add(RateBean(it))
            }
        } else activity.toast(bean.msg)
    }
}
