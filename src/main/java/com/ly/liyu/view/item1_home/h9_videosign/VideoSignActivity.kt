/*
 * Shows two pages of VideoSignFragment, one given status "0" and the other status "4", plus a
 * title-bar button that opens VideoSignSearchActivity.
 */
package com.ly.liyu.view.item1_home.h9_videosign

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.ui.viewpager.FragTextItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import kotlinx.android.synthetic.main.video_sign_activity.*

class VideoSignActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_sign_activity)
        initEvent()
        initViewPager()
    }

    private fun initEvent() {
        titleView.setRightImageListener {
            startActivity(Intent(activity, VideoSignSearchActivity::class.java))
        }
    }


    private fun initViewPager() {
        val grayColor = ColorUtil.getColor(this, R.color.grayColor)
        val primaryColor = ColorUtil.getColor(this, R.color.colorPrimary)
        // Both pages use the same fragment class and differ only in their status argument, and
        // each text item gets the gray and primary colors.
        viewPager.init(
            supportFragmentManager, viewLine, 0.5, FragTextItem(VideoSignFragment::class.java, menu0, grayColor, primaryColor).addArg("status", "0")

            , FragTextItem(VideoSignFragment::class.java, menu1, grayColor, primaryColor).addArg("status", "4")
        )
    }
}
