/*
 * Builds the main screen's four tab pages and publishes the pager through the top-level
 * mainViewPager so other code can reach it.
 */
package com.ly.liyu.view

import android.os.Bundle
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.ly.baselibrary.ui.viewpager.FragItem
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.HomeFragment
import com.ly.liyu.view.item2_message.MessageFragment
import com.ly.liyu.view.item3_statistics.StatisticsMergeFragment
import com.ly.liyu.view.item4_mine.MineFragment
import kotlinx.android.synthetic.main.main_activity.*

/**
 * The main pager, while the main screen is open; the statistics pages register their charts with it.
 */
var mainViewPager: MainViewPager? = null

/**
 * The main screen: the tab pages with their bottom bar.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        val gray = resources.getColor(R.color.tabGray)
        val main = resources.getColor(R.color.colorPrimary)
        viewPager.init(supportFragmentManager,
                FragItem(HomeFragment::class.java, tabHome, R.drawable.tab_home, gray, main),
                FragItem(MessageFragment::class.java, tabMessage, R.drawable.tab_message, gray, main),
                FragItem(StatisticsMergeFragment::class.java, tabStatistics, R.drawable.tab_statistics, gray, main),
                FragItem(MineFragment::class.java, tabMine, R.drawable.tab_mine, gray, main))
        // The pager is published only after init, so readers get a pager that already has its
        // pages.
        mainViewPager = viewPager
    }

    override fun onDestroy() {
        // Clears the shared pager only if it still points at this screen's pager, so a newer
        // MainActivity that has already published its own is not unset.
        if (mainViewPager == viewPager) mainViewPager = null
        super.onDestroy()
    }
}
