/*
 * Shows the financing dashboard: a FinanceFragment in a shared full-page layout, three status
 * entries with counts, a search icon and a floating add button. Counts are first drawn from the
 * cached JSON in CacheModel.financeCount. When an EventBus string equal to refresh_income_count
 * arrives, loadData posts to the statistics endpoint, stores the reply string back in that cache
 * and redraws through initData. Each status entry opens FinanceListActivity with a title and a
 * type code, and those extras are how the list page knows which status to show.
 */
package com.ly.liyu.view.item1_home.h12_finance

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.DragLayout
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h12_finance.add.SelectFinanceCustomerActivity
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.to99Add
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import org.greenrobot.eventbus.Subscribe

class FinanceActivity :BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_full_activity)
        addFragment(2131296811,FinanceFragment())
        findViewById<TitleView>(R.id.titleView).setTitle("融资管理")
        findViewById<TextView>(R.id.title0).text = "待提交"
        findViewById<TextView>(R.id.title1).text = "审批中"
        findViewById<TextView>(R.id.title2).text = "退回修改/补录"
        // Both helpers look views up by id, so they must run after setContentView; at this point
        // initData shows only the cached counts, and nothing here fetches fresh ones.
        initEvent()
        initData()
    }

    @Subscribe
    fun onBus(msg:String){
        // Any other string posted on the bus is ignored.
        if(msg=="refresh_income_count"){
            loadData()
        }
    }

    private fun initData() {
        // The keys waitCommit, inApproval and sendBack feed the three count views in the same
        // order as the titles set in onCreate.
        val json = Json(CacheModel.financeCount)
        findViewById<BoldTextView>(R.id.textCount0).text = to99Add(json.optInt("waitCommit"))
        findViewById<BoldTextView>(R.id.textCount1).text = to99Add(json.optInt("inApproval"))
        findViewById<BoldTextView>(R.id.textCount2).text = to99Add(json.optInt("sendBack"))
    }

    private fun loadData() {
        // A failed call or an unsuccessful reply leaves the cache and counts unchanged and only
        // shows a toast: a fixed message for network errors, or netBean.msg when the server
        // refuses.
        httpPost("/system/financing/statisticalNum")
                .error(object :StringCallBack{
                    override fun logic(result: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(netBean: NetBean) {
                        if(netBean.success){
                            // The cache must be written before initData runs, because initData
                            // reads only the cache and never netBean.
                            CacheModel.financeCount = netBean.string
                            initData()
                        }else{
                            toast(netBean.msg)
                        }
                    }
                })
    }

    private fun initEvent() {
        findViewById<TitleView>(R.id.titleView).setRightImageListener {
            startActivity(Intent(getActivity(),FinanceSearchPreActivity::class.java))
        }
        // The title extra repeats this entry's label and becomes the list page title; the type
        // extra (0, 1 or 14 for the three entries) is handed on to FinanceFragment.
        findViewById<LinearLayout>(R.id.view0).setOnClickListener {
            startActivity(Intent(getActivity(), FinanceListActivity::class.java)
                    .putExtra("title","待提交")
                    .putExtra("type","0")
            )
        }
        findViewById<LinearLayout>(R.id.view1).setOnClickListener {
            startActivity(Intent(getActivity(),FinanceListActivity::class.java)
                    .putExtra("title","审批中")
                    .putExtra("type","1")
            )
        }
        findViewById<LinearLayout>(R.id.view2).setOnClickListener {
            startActivity(Intent(getActivity(), FinanceListActivity::class.java)
                    .putExtra("title","退回修改/补录")
                    .putExtra("type","14")
            )
        }
        //悬浮按钮
        findViewById<DragLayout>(R.id.buttonAdd).setVisible(DisplayModel.menuFinanceEdit)
        // The visibility set just above from DisplayModel.menuFinanceEdit is the only gate on
        // opening SelectFinanceCustomerActivity from this screen.
        findViewById<DragLayout>(R.id.buttonAdd).setDelayClickListener {
            startActivity(Intent(getActivity(),SelectFinanceCustomerActivity::class.java))
        }
    }


}
