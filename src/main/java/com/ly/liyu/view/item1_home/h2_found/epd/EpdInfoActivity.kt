/*
 * Shows a read-only detail view of one credit-material order, loaded by the "id" extra. loadData
 * posts that id, and on success initData fills the form fields and sorts the returned
 * customerInfos by customerType: one goes to the main row, and the others go into list1 or list2.
 * initDadaAddLogic then turns each list into a titled RecyclerView section. Tapping the main row
 * or a list item opens FoundWebActivity with a report URL when the entry was report-imported,
 * otherwise EpdCompleteActivity in info mode. The sections are built only after the lists are
 * filled, because each count badge is read once at build time.
 */
package com.ly.liyu.view.item1_home.h2_found.epd

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.form.FormView
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.FoundWebActivity
import com.ly.liyu.view.pub.TextSignAdapter
import com.ly.liyu.view.pub.TextSignBean
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.init
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.ext.view.tagString
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.found_info_activity.*

class EpdInfoActivity:BaseActivity() {
    private var recyclerView1:RecyclerView?= null
    private var recyclerView2:RecyclerView?= null
    private val list1 = ArrayList<TextSignBean>()
    private val list2 = ArrayList<TextSignBean>()
    // These stay "" and false unless the type-1 customer carries "creditStatus", in which case a
    // tap on the main row opens EpdCompleteActivity rather than the report page.
    private var loanerCustomerId = ""
    private var loanerIsReportImport = false
    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.found_info_activity)
        // The launching intent must carry "id", as EpdSearchActivity does; the same orderId is
        // reused in every report URL built below.
        orderId = intent.getStringExtra("id")
        loadData()
    }

    private fun loadData() {
        // Both callbacks cancel the progress dialog, so it closes whether the request fails or
        // returns.
        progress.show()
        httpPost("/system/eCredit/material")
            .param("orderId",orderId)
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    // Only a successful response fills the screen; otherwise the server's msg is
                    // toasted and the form stays blank.
                    if(bean.success){
                        initData(bean.data)
                    }else{
                        toast(bean.msg)
                    }
                }
            })
    }

    private fun initData(data:Json) {
        formProduct.text = data.optString("productName")
        formBank.text = data.optString("bankLabel")
        formSignType.text = data.optString("signWayLabel")
        formBusinessType.text = data.optString("businessTypeLabel")
        formBusinessMode.text = data.optString("businessModeLabel")
        formLocation.text = data.optString("applyCityDesc")
        formLoanType.text = data.optString("lendingWayLabel")
        // The raw lending-way code is kept in the tag so list clicks can send "isps" as true only
        // when it equals "1".
        formLoanType.tag = data.optString("lendingWayCode")
        val array = data.optArray("customerInfos")
        array.forEach{
            // Type 1 fills the main row, and if several type-1 entries arrive the last one wins;
            // type 3 goes to list1 and type 2 to list2, and any other type is dropped.
            when(it.optInt("customerType")){
                1->{
                    formLoanerData.text = it.optString("name")
                    // The whole customer JSON is kept as the tag and later sent as the "data"
                    // extra.
                    formLoanerData.tag = it.toString()
                    if(it.has("creditStatus")){
                        loanerCustomerId = it.optString("id")
                        loanerIsReportImport = it.optInt("isReportImport") == 1
                        val loanerSign = it.optString("creditStatusLabel")
                        textLoanerSign.text = loanerSign
                        textLoanerSign.setVisible(loanerSign.isNotEmpty())
                    }
                }
                2->{
                    list2.add(TextSignBean(it.getString("name")+"-材料",it.toString(),true))
                }
                3->{
                    list1.add(TextSignBean(it.getString("name")+"-材料",it.toString(),true))
                }
            }
        }
        // The listener reads the flag and id when tapped, so it sees whatever initData stored for
        // the type-1 customer.
        formLoanerData.setDelayClickListener {
            if(loanerIsReportImport){
                startActivity(Intent(activity,FoundWebActivity::class.java)
                    .putExtra("name","征信结果")
                    .putExtra("url","$BASE_REPORT/assets/h5/creditMaterial?customerId=$loanerCustomerId&orderId=$orderId&Authorization=${SharedManager.getString("token")}")
                    .putExtra("isEpd",true)
                    .putExtra("type",1)
                    .putExtra("data",formLoanerData.tagString))
            }else{
                startActivity(Intent(activity,EpdCompleteActivity::class.java)
                    .putExtra("isInfo",true)
                    .putExtra("type",1)
                    .putExtra("data",formLoanerData.tagString))
            }
        }
        // The last argument matches the customerType sorted into each list, so the opened screen
        // receives the same "type" value.
        recyclerView1 = initDadaAddLogic(R.mipmap.found_epd_2, "共同还款人征信材料", layoutDataAddPayer, list1,3)
        recyclerView2 = initDadaAddLogic(R.mipmap.found_epd_3, "担保人征信材料", layoutDataAddGuarantor, list2,2)
    }

    // Wires an included section layout to one list and returns its RecyclerView; e.g. a list of 2
    // shows a visible "2" badge, while an empty list hides the badge.
    private fun initDadaAddLogic(resId:Int, title:String, layout: View, list:ArrayList<TextSignBean>,type:Int):RecyclerView {
        val imageIco = layout.findViewById<ImageView>(R.id.imageIco)
        val textTitle = layout.findViewById<TextView>(R.id.textTitle)
        val textCount = layout.findViewById<TextView>(R.id.textCount)
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recyclerView)
        imageIco.setImageResource(resId)
        textTitle.text = title
        textCount.text = list.size.toString()
        textCount.setVisible(list.size > 0)
        recyclerView.init(activity)
        recyclerView.adapter = TextSignAdapter(activity,list)
        recyclerView.addDelayItemClickListener { pos ->
            if(list[pos].isReportImport){
                val customerId = list[pos].customerId
                startActivity(Intent(activity,FoundWebActivity::class.java)
                    .putExtra("name","征信结果")
                    .putExtra("url","$BASE_REPORT/assets/h5/creditMaterial?customerId=$customerId&orderId=$orderId&Authorization=${SharedManager.getString("token")}")
                    .putExtra("isEpd",true)
                    .putExtra("type",type)
                    .putExtra("data",list[pos].data)
                    .putExtra("isps",formLoanType.tagString == "1"))
            }else{
                startActivity(Intent(activity,EpdCompleteActivity::class.java)
                    .putExtra("isInfo",true)
                    .putExtra("type",type)
                    .putExtra("data",list[pos].data)
                    .putExtra("isps",formLoanType.tagString == "1"))
            }
        }
        return recyclerView
    }
}
