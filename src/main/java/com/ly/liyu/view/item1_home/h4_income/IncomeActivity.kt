/*
 * Shows a summary screen with three status tiles, each showing a count, above an embedded
 * IncomeFragment, and sends taps on to per-status lists, search and a new-entry flow. On creation
 * it labels the title and tiles, wires the clicks, then fills the counts from the JSON cached in
 * CacheModel.incomeCount, with no network call. A fresh count fetch happens only when the string
 * "refresh_income_count" reaches the EventBus subscriber. A successful response overwrites that
 * cache and redraws the tiles, so later openings of this screen also start from the newer numbers.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.DragLayout
import com.ly.baselibrary.ui.TitleView
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h4_income.add.SelectIncomeCustomerActivity
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.java.to99Add
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import org.greenrobot.eventbus.Subscribe
import android.widget.LinearLayout

class IncomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_full_activity)
        addFragment(2131296811, IncomeFragment())
        findViewById<TitleView>(R.id.titleView).setTitle("进件管理")
        findViewById<TextView>(R.id.title0).text = "待提交"
        findViewById<TextView>(R.id.title1).text = "审批中"
        findViewById<TextView>(R.id.title2).text = "退回修改/补录"
        initEvent()
        initData()
    }

    @Subscribe
    fun onBus(msg:String){
        // Any other string message is ignored; only this exact text triggers a reload.
        if(msg == "refresh_income_count") loadData()
    }

    private fun initData(){
        // Each tile reads its own key from the cached JSON, so the numbers change only when the
        // cache is replaced and this method runs again.
        val json = Json(CacheModel.incomeCount)
        findViewById<BoldTextView>(R.id.textCount0).text = json.optInt("待提交").to99Add()
        findViewById<BoldTextView>(R.id.textCount1).text = json.optInt("流转中").to99Add()
        findViewById<BoldTextView>(R.id.textCount2).text = json.optInt("退回修改/补录").to99Add()
    }

    private fun loadData(){
        httpPost("/system/order/getOrderStatusCount")
            .error(object :StringCallBack{
                override fun logic(str: String) {
                    // On a connection failure the cache and the tiles keep their previous values.
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object :NetCallBack{
                override fun result(bean: NetBean) {
                    if(bean.success){
                        // The raw response string is stored so that initData, and later openings
                        // of this screen, parse the same JSON.
                        CacheModel.incomeCount = bean.string
                        initData()
                    }else{
                        // A rejected request shows the server's message and leaves the old counts
                        // in place.
                        toast(bean.msg)
                    }
                }
            })
    }

    private fun initEvent(){
        findViewById<TitleView>(R.id.titleView).setRightImageListener{ startActivity(Intent(activity, IncomeSearchPreActivity::class.java)) }
        // Each tile opens IncomeListActivity with a title for its header and a type string that is
        // handed on to its fragment; the third tile sends "14".
        findViewById<LinearLayout>(R.id.view0).setOnClickListener { startActivity(Intent(activity, IncomeListActivity::class.java).putExtra("title","待提交").putExtra("type","0")) }
        findViewById<LinearLayout>(R.id.view1).setOnClickListener { startActivity(Intent(activity, IncomeListActivity::class.java).putExtra("title","审批中").putExtra("type","1")) }
        findViewById<LinearLayout>(R.id.view2).setOnClickListener { startActivity(Intent(activity, IncomeListActivity::class.java).putExtra("title","退回修改/补录").putExtra("type","14")) }
        // The add button is shown only when DisplayModel.menuIncomeEdit is true, but its click
        // listener is attached either way.
        findViewById<DragLayout>(R.id.buttonAdd).setVisible(DisplayModel.menuIncomeEdit)
        findViewById<DragLayout>(R.id.buttonAdd).setDelayClickListener {
            startActivity(
                Intent(activity, SelectIncomeCustomerActivity::class.java)
            )
        }
    }

}
