/*
 * Lists one loan-release order's sub-institution rows and drives entry and approval of their
 * amounts through a single status value. loadData fetches the order and its rows, copies the
 * server status into the shared status, then calls initOrderStatusPart and initButtonPart to set
 * the header and buttons. Clicks on the main button, buttonModify and buttonOk change that status
 * and two shared flags, then post to the server. Each successful post calls loadData again, which
 * resets the flags through initButtonPart. The status and flags live in the companion object, so
 * every instance of this activity sees the same values.
 */
package com.ly.liyu.view.item1_home.h7_loan

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.fastjson.JSON
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.AlphaTextView
import com.ly.baselibrary.ui.BoldTextView
import com.ly.baselibrary.ui.DragLayout
import com.ly.baselibrary.ui.LabelTextView
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.refresh.RefreshListActivity
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json

/**
 * The list, refresh and empty view come from RefreshListActivity; this class supplies row parsing,
 * the adapter and the order workflow.
 */
class LoanActivity:RefreshListActivity<LoanBean>() {
    /**
     * Sent as pageNo on every load; nothing here changes it, so each load asks for the first page.
     */
    var page=1
    val pageSize=200
    /**
     * Set only by a successful loadData; changeOrderStatus reads releaseOrderId from it.
     */
    lateinit var loanGeneralResultBean :LoanGeneralResultBean
    override fun getBean(json: Json)= LoanBean(json)
    override fun getAdapter(list: ArrayList<LoanBean>)= LoanAdapter(list)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loan_activity)
        // The companion state outlives instances, so status and the entry flag are reset before
        // the first load.
        setStatus(ORDER_INITIAL)
        initInputRequeryMoneyStatus=false
        initRefresh(findViewById<RecyclerView>(R.id.recyclerView), findViewById<SwipeRefreshLayout>(R.id.refreshLayout),true,findViewById<LinearLayout>(R.id.layoutDefault))
        init()
        loadData()
    }

    private fun init(){

        // The action depends on the current status; ORDER_SEND_REQUEST and ORDER_BACK_MODIFY have
        // no branch, so clicks in those states do nothing.
        findViewById<DragLayout>(R.id.button).setDelayClickListener(50L, 600L){
            when(getStatus()){
                ORDER_INITIAL->{findViewById<DragLayout>(R.id.button).visibility = if (DisplayModel.menuLoanAdd) View.VISIBLE else View.GONE
                    // A two-step button: the first click sets the flag, relabels the button "确定"
                    // and rebinds the rows; a second click submits.
                    if (initInputRequeryMoneyStatus==false){
                        findViewById<AlphaTextView>(R.id.textButton).text="确定"
                        initInputRequeryMoneyStatus=true
                        adapter.notifyDataSetChanged()
                    }else{
                        // Only a second click with the flag already true sends the entered
                        // amounts.
                        updateReleaseFeeInfo()
                    }
                }
                ORDER_WAITING_AUDIT->{

                    // The first click in this state swaps the main button for the return and
                    // approve pair; later clicks change nothing until initButtonPart clears the
                    // flag.
                    if (needAuditInputRequeryMoneyStatus==false){
                        findViewById<AlphaTextView>(R.id.textButton).text="审批"
                        findViewById<DragLayout>(R.id.button).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.layoutButton).visibility = View.VISIBLE
                        needAuditInputRequeryMoneyStatus=true
                        adapter.notifyDataSetChanged()
                    }
                }
                ORDER_COMPLETED->{findViewById<DragLayout>(R.id.button).visibility = if (DisplayModel.menuLoanAdd) View.VISIBLE else View.GONE
                    if (initInputRequeryMoneyStatus==false){
                        findViewById<AlphaTextView>(R.id.textButton).text="确定"
                        initInputRequeryMoneyStatus=true
                        adapter.notifyDataSetChanged()
                    }else{
                        updateReleaseFeeInfo()
                    }
                }
            }
        }
        //审批不通过
        findViewById<Button>(R.id.buttonModify).setDelayClickListener{
            modify()
        }
        //审批通过
        findViewById<Button>(R.id.buttonOk).setDelayClickListener { ok() }
    }

    /**
     * Runs its body only after the user confirms the dialog.
     */
    private fun modify(){
        UIDialog.show(activity as Context,"是否退回修改？",CallBack{
            // Status moves to ORDER_SEND_REQUEST before the request; the reply from the reload
            // then replaces it if the server sends a status.
            setStatus(ORDER_SEND_REQUEST)
            WindowUtil.hideSoft(activity)
                adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.layoutButton).setVisible(false)
            findViewById<AlphaTextView>(R.id.textButton).text="确定"
            // "2" means returned for changes, as the note on changeOrderStatus states.
            changeOrderStatus("2")
        })
    }

    private fun ok(){
        UIDialog.show(activity as Context,"是否审批通过？",CallBack{
            // Approval sets status back to ORDER_INITIAL and the button back to "新增" before
            // sending "3".
            setStatus(ORDER_INITIAL)
            WindowUtil.hideSoft(activity)
            adapter.notifyDataSetChanged()
            findViewById<LinearLayout>(R.id.layoutButton).setVisible(false)
            findViewById<AlphaTextView>(R.id.textButton).text="新增"
            changeOrderStatus("3")
        })
    }

    //如果状态为空或者为初始状态的话，就隐藏标题
    private fun initOrderStatusPart() {
        // An empty status or the value 0 hides the header; any other value fills it from the
        // fields of loanGeneralResultBean.
        if (loanGeneralResultBean.releaseOrderStatus.isNullOrEmpty()
            ||loanGeneralResultBean.releaseOrderStatus?.toInt()==0){
            findViewById<FrameLayout>(R.id.layoutHead).visibility = View.GONE
        }else{
            findViewById<FrameLayout>(R.id.layoutHead).visibility = View.VISIBLE
            findViewById<BoldTextView>(R.id.textStatus).text = "${RELEASE_ORDER_STATUS}${loanGeneralResultBean.releaseOrderStatusLabel}"
            findViewById<LabelTextView>(R.id.textOrderCode).text = loanGeneralResultBean.releaseBusiCode
            findViewById<LabelTextView>(R.id.textTime).text = loanGeneralResultBean.applyTime
            findViewById<LabelTextView>(R.id.textProposer).text = loanGeneralResultBean.applicant
        }
    }

    //如果是等待审批的状态，则按审批权限显示审批按钮
    //如果是已完成的状态或者是刚刚进入的状态，则显示新增按钮
    private fun initButtonPart() {
        // Sets button state for the current status; ORDER_BACK_MODIFY has no branch and leaves the
        // views unchanged.
        when(getStatus()){
            ORDER_INITIAL->{findViewById<DragLayout>(R.id.button).visibility = if (DisplayModel.menuLoanAdd) View.VISIBLE else View.GONE
                findViewById<AlphaTextView>(R.id.textButton).text="新增"
                findViewById<LinearLayout>(R.id.layoutButton).visibility = View.GONE
                // Clearing the flag here means the next click on "新增" starts the two-step entry
                // again.
                initInputRequeryMoneyStatus=false
            }
            ORDER_SEND_REQUEST->{
                findViewById<LinearLayout>(R.id.layoutButton).visibility = View.GONE
            }
            ORDER_WAITING_AUDIT->{
                // In the audit state the main button shows only when DisplayModel.menuLoanAudit is
                // true; the other states use menuLoanAdd.
                findViewById<DragLayout>(R.id.button).visibility = if (DisplayModel.menuLoanAudit) View.VISIBLE else View.GONE
                /*标志位需要恢复成初始值*/
                findViewById<AlphaTextView>(R.id.textButton).text="审批"
                findViewById<LinearLayout>(R.id.layoutButton).visibility = View.GONE
                // The audit flag is cleared so the next click shows the approve and return buttons
                // again.
                needAuditInputRequeryMoneyStatus=false
            }
            ORDER_COMPLETED->{findViewById<DragLayout>(R.id.button).visibility = if (DisplayModel.menuLoanAdd) View.VISIBLE else View.GONE
                findViewById<AlphaTextView>(R.id.textButton).text="新增"
                findViewById<LinearLayout>(R.id.layoutButton).visibility = View.GONE
                initInputRequeryMoneyStatus=false
            }
        }
    }

    override fun loadData() {
        httpPost("/system/lending/subInstitution/releaseOrderList")
            .param("pageNo",page)
            .param("pageSize",pageSize)
            .error(StringCallBack { toast("网络连接失败，请检查网络") })
            .okBean(NetCallBack { bean: NetBean ->
                if (bean.success){
                    loanGeneralResultBean= LoanGeneralResultBean(bean.data)
                    // When the server sends no status, the previous status and the header and
                    // button views stay as they were.
                    if (loanGeneralResultBean.releaseOrderStatus.isNullOrEmpty().not()){
                        // Example: a status of "2" gives ORDER_WAITING_AUDIT, and initButtonPart
                        // then labels the button "审批".
                        setStatus(loanGeneralResultBean.releaseOrderStatus!!.toInt())
                        initOrderStatusPart()
                        initButtonPart()
                    }
                    // The rows are read from the resultList array in the reply, whatever the
                    // status was.
                    loadOk(bean.getArray("resultList"))
                }else{
                    toast(bean.msg)
                }
            })
    }

    /**
     * 记录每一分机构的录入放款信息
     */
    private fun updateReleaseFeeInfo() {
        // Collects one entry per row that holds an entered amount.
        val loanList:ArrayList<LoanReleaseFeeBean> = ArrayList()
        for (everySubscriptionBean in list) {
            //未录入放款金额的跳过
            if (everySubscriptionBean.orderInitialInput.isNullOrEmpty()){
                continue
            }else{
                // Institution id comes first here, while LoanApprovalInfo takes the amount first.
                loanList.add(LoanReleaseFeeBean(everySubscriptionBean.institutionId?:"",everySubscriptionBean.orderInitialInput?:""))
            }
        }
        // The collected list goes as one JSON string parameter. If no row has input, it is sent as
        // an empty array.
        httpPost("/system/lending/subInstitution/updateReleaseInfo")
            .param("loanOrderList",JSON.toJSONString(loanList))
            .error(StringCallBack { toast("网络连接失败，请检查网络") })
            .okBean(
                NetCallBack { bean: NetBean ->
                      if (bean.success)  loadData()
                        // The server message is shown whether or not the update succeeded; only
                        // success reloads.
                        toast(bean.msg)
                })
    }

    /**
     * approvalResult: 2 退回修改，3 审批通过
     */
    private fun changeOrderStatus(approvalResult:String) {
        if (approvalResult.isNullOrEmpty()){
            toast(ParameterEmptyTip)
        }
        val loanApprovalInfoList=ArrayList<LoanApprovalInfo>()
        for (everySubscriptionBean in list) {
            //放款金额不能为空，机构ID可为空
            if (everySubscriptionBean.requiredAmount.isNullOrEmpty()){
            }else{
                // Rows without requiredAmount are left out; a missing institution id becomes "".
                loanApprovalInfoList.add(LoanApprovalInfo(everySubscriptionBean.requiredAmount?:"",everySubscriptionBean?.institutionId?:""))
            }
        }

        // Sends the approval result, the order id from the last load and the row amounts; ramarks
        // is always an empty string.
        httpPost("/system/lending/subInstitution/approval")
            .param("approvalResult",approvalResult)
            .param("releaseOrderId",loanGeneralResultBean.releaseOrderId)
            .param("ramarks","")
            .param("approvalInfo",JSON.toJSONString(loanApprovalInfoList))
            .error(StringCallBack { toast("网络连接失败，请检查网络") })
            .okBean(
                NetCallBack { bean: NetBean ->
                        if (bean.success) loadData()
                        toast(bean.msg)
                })
    }


    companion object {
        const val RELEASE_ORDER_STATUS = "放款订单状态:"
        //初始状态和完成状态信息，都需要新增
        const val ORDER_INITIAL = 0
        const val ORDER_SEND_REQUEST = 1

        //在等待状态信息，需要审核：发送审核请求，处于等待审核的状态。逻辑引入了另外一个变量
        const val ORDER_WAITING_AUDIT = 2
        //退回修改
        const val ORDER_BACK_MODIFY = 3
        //已完成
        const val ORDER_COMPLETED = 4
        /**
         * Companion storage means one status for the whole process, read through getStatus and
         * written through setStatus.
         */
        internal var status = ORDER_INITIAL
        //false表示新增按钮，true表示确定按钮
        var initInputRequeryMoneyStatus = false
        /**
         * True once the first audit-state click has shown the approve and return buttons.
         */
        var needAuditInputRequeryMoneyStatus = false

        fun setStatus(status:Int){
            Companion.status = status
        }
        fun getStatus():Int{
            return status
        }

        //数据不能为空
        const val ErrorEmptyTip = "数据不能为空"
        const val ParameterEmptyTip = "参数不能为空"
    }
}
