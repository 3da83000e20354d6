/*
 * Loads the upload categories of one order and shows each as a tab page, then lets a host check
 * every page before continuing. onCreated reads the order id and edit flag from the arguments, and
 * loadData posts the id. On success, initViewPager turns each array element into a title view plus
 * an IncomePostChildFragment page carrying labels, id, title and canEdit. titleList keeps the tab
 * titles in page order, which both test() and jumpEmpty() rely on: test() broadcasts one bus
 * message per title, and jumpEmpty() maps a title back to its page index.
 */
package com.ly.liyu.view.item1_home.h4_income.post

import android.os.Bundle
import android.widget.TextView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.ui.viewpager.FragTextBoldItem
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.forEach
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.income_post_fragment.*

class IncomePostFragment : BaseFragment() {
    // Order id from the arguments, sent as subId and passed to every child page as id.
    private var id = ""
    private var canEdit = true
    private val titleList = ArrayList<String>()
    lateinit var imageSelect: ImageSelect
    override fun getLayout() = R.layout.income_post_fragment
    override fun onCreated(savedInstanceState: Bundle?) {
        id = arguments!!.getString("orderId")
        canEdit = arguments!!.getBoolean("canEdit", true)
        init()
        loadData()
    }

    private fun init() {
        imageSelect = ImageSelect(activity)
    }

    private fun loadData() {
        httpPost("/system/order/getFileInfo")
                .param("subId", id)
                .error {
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    if (it.success) {
                        initViewPager(it.array)
                    } else {
                        toast(it.msg)
                    }
                }
    }

    private fun initViewPager(js: JsonArray) {
        val color: Int = ColorUtil.getColor(activity, R.color.grayColorDeep)
        val textColor: Int = ColorUtil.getColor(activity, R.color.textColor)
        // An empty array adds no tabs and leaves viewPager.init uncalled.
        if (js.length() > 0) {
            val list = java.util.ArrayList<ViewPagerItem>()
            titleList.clear()
            js.forEach {
                val titleView = layoutInflater.inflate(R.layout.income_post_title_item, null) as TextView
                val s = it.optString("typeLabel")
                titleList.add(s)
                titleView.text = s
                // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
                layoutTitle.addView(titleView, -2, -1)

                list.add(FragTextBoldItem(IncomePostChildFragment::class.java, titleView, color, textColor)
                        .addArg("labels", it.optString("labels"))
                        .addArg("id", id)
                        .addArg("title", s)
                        .addArg("canEdit", canEdit))
            }
            viewPager.init(childFragmentManager, titleScrollView, viewLine, list)
        }
    }

    var isTestOk = false
    fun jumpEmpty(title: String) {
        isTestOk = false
        viewPager.select(titleList.indexOf(title))
    }

    // With isSave true no messages go out, so ok() always runs. Otherwise titles A and B post
    // testPost-A and testPost-B, and ok() runs only if no jumpEmpty() call cleared isTestOk before
    // the posts returned.
    fun test(isSave: Boolean = false, ok: () -> Unit) {
        isTestOk = true
        if (!isSave) {
            for (s in titleList) {
                postBus("testPost-$s")
            }
        }
        // Receivers of the bus message may reset isTestOk through jumpEmpty()
        if (!isTestOk) return
        ok()
    }
}
