/*
 * Hosts the statistics screen as a two-tab view pager. The first tab is StatisticsFragment with
 * argument status 0, and the second is StatisticsFinanceFragment with status 1. Tab labels switch
 * between the gray normal color and the primary selected color.
 */
package com.ly.liyu.view.item3_statistics

import android.os.Bundle
import com.ly.baselibrary.ui.viewpager.FragTextItem
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_statistics_merge.*

class StatisticsMergeFragment : BaseFragment() {

    override fun getLayout() = R.layout.fragment_statistics_merge

    override fun onCreated(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewPager()
    }

    private fun initViewPager() {
        val textColorNormal = ColorUtil.getColor(activity, R.color.grayColor)
        val textColorSelected = ColorUtil.getColor(activity, R.color.colorPrimary)
        // The order of the items sets the tab order. Each fragment is paired with its own label
        // view, menu0 or menu1.
        viewPager.init(childFragmentManager, viewLine, 0.3,
                *arrayOf<ViewPagerItem>(
                        FragTextItem(StatisticsFragment::class.java, menu0, textColorNormal, textColorSelected).addArg("status", 0),
                        FragTextItem(StatisticsFinanceFragment::class.java, menu1, textColorNormal, textColorSelected).addArg("status", 1)
                ))
    }

}
