/*
 * Turns a network response into the rows of the finance statistics list and tells the fragment how
 * loading ended. On success the fragment's list is rebuilt from the "list" array and loadOk is
 * called. On failure the fragment shows an error state and a toast with the response message.
 */
package com.ly.liyu.view.item3_statistics

import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.fennetra.ext.java.forEach

class StatisticsFinanceListCallback(private val fragment: StatisticsFinanceFragment) : NetCallBack {
    override fun result(bean: NetBean) {
        if (bean.success) {
            // Clearing first makes a refresh replace the old rows instead of appending to them.
            fragment.list.clear()
            bean.getArray("list").forEach {
                // The row name joins the two fields with no separator, so number "01" and
                // abbreviation "AB" give "01AB".
                val name = it.optString("institutionalNumber") + it.optString("institutionalAbbreviation")
                val add = it.optString("newlyAdded")
                val openCard = it.optString("openCardSuccess")
                fragment.list.add(StatisticsFinanceFragment.Bean(name, add, openCard))
            }
            // keep one blank row so the list is never empty
            if (fragment.list.isEmpty()) fragment.list.add(StatisticsFinanceFragment.Bean("", "", ""))
            // This runs only after the list is fully rebuilt, so the fragment never renders a
            // half-filled list.
            fragment.loadOk(null)
        } else {
            // The list is not cleared here, so rows from an earlier successful load stay in place.
            fragment.loadError()
            fragment.toast(bean.msg)
        }
    }
}
