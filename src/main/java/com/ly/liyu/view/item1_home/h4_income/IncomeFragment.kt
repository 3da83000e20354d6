/*
 * Shows a paged list of income orders for one check status, chosen by the fragment tag, which is
 * both the checkStatus filter and the key into a per-status cache in CacheModel. On init the
 * cached first page for that tag is shown through loadOk, and click handlers are wired onto the
 * RecyclerView rows. The row, edit and close actions first call lock on the order id, while the
 * unlock button calls unLock; the adapter row is redrawn from the callback. loadData fetches pages
 * from /system/order/list, and a successful refresh overwrites the cache. An EventBus
 * "refresh_income" message or a successful close reloads from page 1.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseListFragment
import com.ly.liyu.view.item1_home.h4_income.add.IncomeAddActivity
import com.ly.liyu.view.item1_home.h4_income.add.IncomeApplyActivity
import com.ly.liyu.view.item1_home.h4_income.info.IncomeInfoActivity
import com.ly.liyu.view.pub.InputReasonDialog
import com.fennetra.baselibrary.kot.base.IBaseView
import com.fennetra.ext.app.postBus
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import org.greenrobot.eventbus.Subscribe

/**
 * 进件管理
 */
class IncomeFragment : BaseListFragment<IncomeBean>() {

    /**
     * Next page number to request: a refresh resets it to 1, and only a successful response
     * increments it, so a failed load retries the same page.
     */
    private var page=1
    /**
     * Created in init before any click handler can run, so close can show it without a null check.
     */
    private lateinit var inputReasonDialog: InputReasonDialog

    override fun getBean(json: Json): IncomeBean {
        return IncomeBean(json)
    }

    override fun getAdapter(list: ArrayList<IncomeBean>): IncomeAdapter {
        return IncomeAdapter(list,activity)
    }

    /**
     * initData runs before initEvent, so any cached rows are already in the list when the
     * listeners are attached.
     */
    override fun init(savedInstanceState: Bundle?) {
        inputReasonDialog=InputReasonDialog(activity)
        initData()
        initEvent()
    }

    /**
     * EventBus entry point: only the exact string "refresh_income" triggers a refresh, and any
     * other string is ignored.
     */
    @Subscribe
    fun onBus(msg:String){
        if(msg=="refresh_income"){
            loadData(true)
        }
    }

    /**
     * 初始数据，如果缓存能命中则先显示缓存数据
     */
    private fun initData() {
        // Only the tags null, "0", "1" and "14" have a cache slot; any other tag shows nothing
        // until the network load completes.
        when(tag){
            null->{
                // An empty cache string is skipped rather than parsed, so a first run with no
                // cached data leaves the list untouched.
                if(CacheModel.incomeData.length>0){
                    loadOk(true, JsonArray(CacheModel.incomeData))
                }
            }
            "0"->{
                if(CacheModel.incomeData0.length>0){
                    loadOk(true, JsonArray(CacheModel.incomeData0))
                }
            }
            "1"->{
                if(CacheModel.incomeData1.length>0){
                    loadOk(true, JsonArray(CacheModel.incomeData1))
                }
            }
            "14"->{
                if(CacheModel.incomeData14.length>0){
                    loadOk(true, JsonArray(CacheModel.incomeData14))
                }
            }
        }
    }

    private fun initEvent() {
        //列表点击
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener {
           // Status 0 rows open the add screen, but only with the menuIncomeEdit permission.
           // Without it the user gets a toast and no lock is requested; every other status opens
           // the info screen.
           if(list[it].status==0 && !DisplayModel.menuIncomeEdit){
               toast("无新增进件权限")
           }else if(list[it].status==0){
               val bean=list[it]
               lock((this as IBaseView),bean.id){
                   bean.isLock=true
                   // The bean is searched by identity because the list may have been refreshed
                   // while the lock request was pending. If the bean was replaced, the index is -1
                   // and no row is notified.
                   val index=list.indexOfFirst { item -> item === bean }
                   if(index>=0) adapter?.notifyItemChanged(index)

                   if(DisplayModel.menuIncomeEdit) {
                       startActivity(
                           Intent(
                               activity,
                               IncomeAddActivity::class.java
                           ).putExtra("productId", bean.productId)
                               .putExtra("orderId", bean.id)
                               .putExtra("customerId", bean.customerId)
                               .putExtra("businessCode", bean.businessCode)
                       )
                   }else{
                       toast("无新增进件权限")
                   }
               }
           }else{
               // Other statuses need no lock. isApprove is true only for status 1; for example,
               // status 3 opens the info screen with isApprove=false.
               startActivity(
                   Intent(
                       activity,
                       IncomeInfoActivity::class.java
                   ).putExtra("productId",list[it].productId)
                       .putExtra("orderId",list[it].id)
                       .putExtra("customerId",list[it].customerId)
                       .putExtra("businessCode",list[it].businessCode)
                       .putExtra("isApprove",list[it].status==1)
               )
           }
        }
        //电话点击
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonPhone){
            // The customer id is read when the row is clicked. loadPhone then supplies the number,
            // and the call is placed only after the user confirms the dialog.
            val customerId=list[it].customerId
            loadPhone(customerId){ phone ->
                UIDialog.show(activity,"是否拨打电话 $phone ？",object :CallBack{
                    override fun run() {
                        SysUtil.callDelay(activity,phone)
                    }
                })
            }

        }
        //编辑点击
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonEdit){
            // Editing locks the order first, marks the row locked, then picks the screen: status 3
            // goes to IncomeApplyActivity with only orderId, and any other status goes to
            // IncomeAddActivity with isModify=true.
            val bean=list[it]
            lock((this as IBaseView),bean.id){
                bean.isLock=true
                val index=list.indexOfFirst { item -> item === bean }
                if(index>=0) adapter?.notifyItemChanged(index)

                if(bean.status==3){//修改资料
                    if(DisplayModel.menuIncomeEdit) {

                        startActivity(
                            Intent(
                                activity,
                                IncomeApplyActivity::class.java
                            ).putExtra("orderId", bean.id)
                        )

                    }else{
                        toast("无编辑进件权限")
                    }
                }else{//编辑进件
                    if(DisplayModel.menuIncomeEdit) {

                        startActivity(
                            Intent(
                                activity,
                                IncomeAddActivity::class.java
                            ).putExtra("productId", bean.productId)
                                .putExtra("orderId", bean.id)
                                .putExtra("customerId", bean.customerId)
                                .putExtra("businessCode", bean.businessCode)
                                .putExtra("isModify", true)
                        )

                    }else{
                        toast("无编辑进件权限")
                    }
                }


            }
        }
        //解锁点击
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonIsLock){
            // Unlock passes the whole bean, unlike lock, which takes only the id; the row is
            // redrawn unlocked only after unLock calls back.
            val bean=list[it]
            unLock((this as IBaseView),bean){
                bean.isLock=false
                val index=list.indexOfFirst { item -> item === bean }
                if(index>=0) adapter?.notifyItemChanged(index)
            }
        }
        //关闭点击
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonOrderClose){
            val bean=list[it]
            // lock is called with a third argument of false here, and the row's isLock flag is not
            // changed; the reason dialog opens only once lock calls back.
            lock((this as IBaseView),bean.id,false){
                close(bean)
            }
        }

    }

    /**
     * 关闭进件操作
     */
    fun close(bean:IncomeBean){
        // The request is built only after the user submits a reason, which arrives as it. It
        // carries the current user name and a formatted time.
        inputReasonDialog.show {
            progress.show()
            val requestString=httpPost("/system/order/applyEnd")
                .param("orderId",bean.id)
                .param("applyName", UserModel.name)
                .param("applyTime", NetTime().formatStaticTime())
                .param("applyReason",it) //申请原因
            // Both the error and the result callbacks cancel the progress shown above, so the
            // spinner cannot stay open on either path.
            requestString.error(object : StringCallBack {
                override fun logic(s: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    if (bean.success) {
                        toast("终止成功")
                        // A successful close reloads page 1, which also posts the count-refresh
                        // event.
                        loadData(true)
                    } else {
                        toast(bean.msg)
                    }
                }
            })
        }
    }

    override fun loadData(isRefresh: Boolean) {
        // A refresh tells other listeners to refresh their counts and restarts paging from page 1.
        if(isRefresh){
            postBus("refresh_income_count")
            page=1
        }
        // Pages hold 20 rows each. For example, after a successful refresh page is 2, so the next
        // non-refresh call asks for rows 21–40.
        val requestString=httpPost("/system/order/list")
            .param("checkStatus",tag)
            .param("pageNo",page)
            .param("pageSize",20)
        requestString.error(object : StringCallBack { override fun logic(s: String) {
            loadError(isRefresh)
            toast("网络连接失败，请检查网络") } }).okBean(object : NetCallBack {
            override fun result(bean: NetBean) {
                if(bean.success){
                    //缓存数据
                    if(isRefresh) {
                        // Only refresh results are cached, so the cache always holds the first
                        // page of the last successful refresh for that tag.
                        when(tag){
                            null->{ CacheModel.incomeData=bean.getString("list") }
                            "0"->{ CacheModel.incomeData0=bean.getString("list") }
                            "1"->{ CacheModel.incomeData1=bean.getString("list") }
                            "14"->{ CacheModel.incomeData14=bean.getString("list") }
                        }
                    }
                    loadOk(isRefresh,bean.getArray("list"))
                    page++
                }else{
                    // Server-side failures follow the same loadError path as network errors but
                    // show the server message instead of the network toast.
                    loadError(isRefresh)
                    toast(bean.msg) } } })
    }




}
