/*
 * Shows a paged list of income orders matching filter criteria passed in the launching Intent, and
 * lets the user act on each row. The RecyclerListActivity base calls loadData for refresh and
 * paging, and loadData posts the filters to /system/order/list and hands the returned "list" array
 * to loadOk, which builds rows through getBean and getAdapter. Row taps and child buttons call
 * lock, unLock or close before opening the add, apply or info screens. Lock state is changed on
 * the row's bean in place and only that row is redrawn, so the list is not reloaded. onCreate must
 * wire the views and create inputReasonDialog before the first load or any click.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.item1_home.h4_income.add.IncomeAddActivity
import com.ly.liyu.view.item1_home.h4_income.add.IncomeApplyActivity
import com.ly.liyu.view.item1_home.h4_income.info.IncomeInfoActivity
import com.ly.liyu.view.pub.InputReasonDialog
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json

import android.content.Intent

class IncomeSearchResultActivity : RecyclerListActivity<IncomeBean>() {


    /**
     * Created once in onCreate and reused for every close request, so close relies on onCreate
     * having run first.
     */
    private lateinit var inputReasonDialog: InputReasonDialog

    override fun getBean(json: Json): IncomeBean {
        return IncomeBean(json)
    }

    override fun getAdapter(list: ArrayList<IncomeBean>): IncomeAdapter {
        return IncomeAdapter(list, activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_list_activity)
        findViewById<TitleView>(R.id.titleView).setTitle("筛选结果")
        // The refresh views are wired here, before loadData(true) below, so the first load has a
        // list and layouts to fill.
        initRefresh(findViewById(R.id.recyclerView), findViewById(R.id.refreshLayout),
                true, findViewById(R.id.layoutDefault))
        inputReasonDialog=InputReasonDialog(activity)
        init()
        loadData(true)
    }

    private fun init() {
        // Item taps branch on status. Status 0 without edit permission only shows a toast. Status
        // 0 with permission locks the order and opens IncomeAddActivity. Any other status opens
        // IncomeInfoActivity read-only, with isApprove true only for status 1: status 1 gives
        // true, and status 3 gives false.
        findViewById<RecyclerView>(R.id.recyclerView).addDelayItemClickListener {

            //状态为0时先锁定再编辑，否则查看详情
            if(list[it].status==0 && !DisplayModel.menuIncomeEdit){
                toast("无新增进件权限")
            }else if(list[it].status==0){

                // A status 0 order is locked before it is edited. The lock flag is set locally
                // and the row redrawn, so the list shows it without reloading.
                val bean=list[it]
                lock(bean.id) {
                    bean.isLock=true
                    // The row is found again by identity (===) instead of reusing the clicked
                    // position, because the list can be reloaded before the lock callback runs. If
                    // the bean is gone, the index is -1 and nothing is redrawn.
                    val index=list.indexOfFirst { item -> item === bean }
                    if(index>=0) adapter?.notifyItemChanged(index)

                    if(DisplayModel.menuIncomeEdit) {
                        startActivity(Intent(activity, IncomeAddActivity::class.java)
                                .putExtra("productId", bean.productId)
                                .putExtra("orderId", bean.id)
                                .putExtra("customerId", bean.customerId)
                                .putExtra("businessCode", bean.businessCode))
                    }else{
                        toast("无新增进件权限")
                    }

                }
            }else {
                startActivity(Intent(activity, IncomeInfoActivity::class.java)
                        .putExtra("productId", list[it].productId)
                        .putExtra("orderId", list[it].id)
                        .putExtra("customerId", list[it].customerId)
                        .putExtra("businessCode", list[it].businessCode)
                        .putExtra("isApprove", list[it].status == 1))
            }

        }

        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonPhone){
            val customerId = list[it].customerId
            // loadPhone looks up the number from customerId. Inside its callback, it is the phone
            // number, not the row index, and the call is placed only after the user confirms in
            // UIDialog.
            loadPhone(customerId){
                UIDialog.show(activity,"是否拨打电话 $it ？",object :CallBack{
                    override fun run() {
                        SysUtil.callDelay(activity,it)
                    }
                })
            }
        }

        //编辑
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonEdit){
            val bean=list[it]
            // The edit button locks the order first, then picks the screen by status. Status 3
            // opens IncomeApplyActivity with only orderId. Every other status opens
            // IncomeAddActivity with isModify set to true.
            lock(bean.id) {
                bean.isLock=true
                val index=list.indexOfFirst { item -> item === bean }
                if(index>=0) adapter?.notifyItemChanged(index)

                if(bean.status==3){
                    if(DisplayModel.menuIncomeEdit) {
                        startActivity(
                            Intent(activity, IncomeApplyActivity::class.java)
                                .putExtra("orderId", bean.id)
                        )
                    }else{
                        toast("无编辑进件权限")
                    }
                }else {
                    if(DisplayModel.menuIncomeEdit) {
                        startActivity(
                            Intent(activity, IncomeAddActivity::class.java)
                                .putExtra("productId", bean.productId)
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

        //解锁
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonIsLock){
            val bean=list[it]
            // unLock takes the whole bean, while lock takes only the id. On success the flag is
            // cleared and only this row is redrawn.
            unLock(bean){
                bean.isLock=false
                val index=list.indexOfFirst { item -> item === bean }
                if(index>=0) adapter?.notifyItemChanged(index)
            }

        }

        //申请结束
        findViewById<RecyclerView>(R.id.recyclerView).addOnItemChildClickListener(R.id.buttonOrderClose){
            val bean=list[it]
            // The reason dialog opens only from the lock callback.
            lock(bean.id,false) {
                close(bean)
            }
        }
    }


    //输入原因后提交申请结束
    internal fun close(bean: IncomeBean) {
        // Inside dialog.show, it is the reason text the user entered. That text is sent as
        // applyReason along with the current user's name and a time from NetTime.
        val dialog=inputReasonDialog
        dialog.show{
            // The progress indicator is cancelled in both the error and result callbacks, so it
            // does not stay on screen after the request finishes either way.
            progress.show()
            httpPost("/system/order/applyEnd")
                    .param("orderId", bean.id)
                    .param("applyName", UserModel.name)
                    .param("applyTime",NetTime().formatStaticTime())
                    .param("applyReason", it)
                    .error(object : StringCallBack {
                        override fun logic(s: String) {
                            progress.cancel()
                            toast("网络连接失败，请检查网络")
                        }
                    }).okBean(object : NetCallBack {
                        override fun result(bean: NetBean) {
                            progress.cancel()
                            if (bean.success){
                                toast("终止成功")
                                // A full refresh reloads from page 1 so the ended order shows its
                                // new state.
                                loadData(true)
                            }else{
                                toast(bean.msg)
                            }
                        }
                    })
        }
    }

    /**
     * The next page to request. It is reset to 1 on refresh and advanced only after a successful
     * load, so a failed load-more asks for the same page again. For example, a refresh loads page
     * 1 and sets page to 2, then the next load-more asks for page 2.
     */
    private var page=1
    override fun loadData(isRefresh: Boolean) {

        if (isRefresh) {
            page=1
        }
        // Every filter is read from the Intent extras on each call, so all pages of one screen use
        // the same criteria. Page size is fixed at 20.
        httpPost("/system/order/list")
            .param("pageNo", page)
            .param("pageSize", 20)
            .param("customerInfo", intent.getStringExtra("customerInfo"))
            .param("createTimeStart", intent.getStringExtra("createTimeStart"))
            .param("createTimeEnd", intent.getStringExtra("createTimeEnd"))
            .param("busiCode", intent.getStringExtra("busiCode"))
            .param("busiType", intent.getStringExtra("busiType"))
            .param("productName", intent.getStringExtra("productName"))
            .param("orgization", intent.getStringExtra("orgization"))
                .param("checkStatus", intent.getStringExtra("checkStatus"))
            .param("nodeName", intent.getStringExtra("nodeName"))
            .param("nodeBelong", intent.getStringExtra("nodeBelong"))
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    // loadError gets isRefresh so the base class can end either the
                    // pull-to-refresh or the load-more state.
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if (bean.success) {
                        // loadOk gets isRefresh so the base class can tell a first page from a
                        // later page.
                        loadOk(isRefresh, bean.getArray("list"))
                        page++
                    } else {
                        loadError(isRefresh)
                        toast(bean.msg)
                    }
                }
            })
    }



}
