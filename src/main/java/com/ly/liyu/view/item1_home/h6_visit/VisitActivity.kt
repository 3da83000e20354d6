/*
 * A home-visit hub with four tiles, each showing a count and opening VisitListActivity with a
 * title and a type code. On creation the counts come from the JSON string cached in
 * CacheModel.visitCount, so no request is made at startup. When a "refresh_visit_count" bus
 * message arrives, loadData fetches fresh counts, writes the raw response string into the cache,
 * and redraws through initData. Since initData only reads the cache, the cache must be written
 * before it is called.
 */
package com.ly.liyu.view.item1_home.h6_visit

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.to99Add
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.base_module_full4_activity.*
import org.greenrobot.eventbus.Subscribe

class VisitActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_full4_activity)
        addFragment(R.id.layout, VisitFragment())
        titleView.setTitle("家访")
        title0.text="待登记"
        title1.text="待提交"
        title2.text="审批中"
        title3.text="退回修改"
        // The add button from the shared layout is hidden on this screen.
        buttonAdd.setVisible(false)
        initEvent()
        initData()
    }

    /**
     * Receives String bus messages; only "refresh_visit_count" triggers a reload, and any other
     * string is ignored.
     */
    @Subscribe
    fun onBus(msg: String) {
        when (msg) {
            "refresh_visit_count" -> loadData()
        }
    }

    private fun initData() {
        val json = Json(CacheModel.visitCount)
        // Each count is read with optInt and formatted by to99Add before display.
        textCount0.text = json.optInt("pendingFegistrationNum").to99Add()
        textCount1.text = json.optInt("temporaryNum").to99Add()
        textCount2.text = json.optInt("underReviewNum").to99Add()
        textCount3.text = json.optInt("returnNum").to99Add()
    }

    private fun loadData() {
        "/system/homeVisit/getNumForHomeVisit".httpPost()
            .error {
                toast("网络连接失败，请检查网络")
            }.okBean { bean ->
                if (bean.success) {
                    // The cache is written first because initData reads only
                    // CacheModel.visitCount, not the response.
                    CacheModel.visitCount = bean.string
                    initData()
                } else {
                    toast(bean.msg)
                }
            }
    }

    private fun initEvent() {
        titleView.setRightImageListener({ startActivity(Intent(activity, VisitSearchActivity::class.java)) })
        // Each tile's title matches its label set in onCreate, and the type code is passed through
        // unchanged as a string.
        view0.setOnClickListener { startActivity(Intent(activity, VisitListActivity::class.java).putExtra("title", "待登记").putExtra("type", "5")) }
        view1.setOnClickListener { startActivity(Intent(activity, VisitListActivity::class.java).putExtra("title", "待提交").putExtra("type", "7")) }
        view2.setOnClickListener { startActivity(Intent(activity, VisitListActivity::class.java).putExtra("title", "审批中").putExtra("type", "6")) }
        view3.setOnClickListener { startActivity(Intent(activity, VisitListActivity::class.java).putExtra("title", "退回修改").putExtra("type", "2")) }
    }
}
