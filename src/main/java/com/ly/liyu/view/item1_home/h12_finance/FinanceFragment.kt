/*
 * Shows a paged list of financing orders filtered by this fragment's tag, first replaying a cached
 * JSON string for that tag and then loading from the server. init builds the reason dialog,
 * replays the cache and wires item and child clicks on the RecyclerView. loadData requests pages
 * of 20 from /system/financing/list, rewrites the tag's cache on refresh and advances page after
 * each successful response. Actions that open an order for editing or request its termination
 * first go through lock on the order id, while the lock button goes through unLock. A
 * "refresh_finance" bus message or a successful termination reloads from page 1.
 */
package com.ly.liyu.view.item1_home.h12_finance

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadPhone
import com.ly.liyu.view.base.BaseListFragment
import com.ly.liyu.view.item1_home.h12_finance.add.FinanceAddActivity
import com.ly.liyu.view.item1_home.h12_finance.add.FinanceApplyActivity
import com.ly.liyu.view.item1_home.h12_finance.info.FinanceInfoActivity
import com.ly.liyu.view.pub.InputReasonDialog
import com.fennetra.ext.app.postBus
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

import org.greenrobot.eventbus.Subscribe

class FinanceFragment : BaseListFragment<FinanceBean>() {
    override fun getBean(json: Json): FinanceBean = FinanceBean(json)

    /**
     * Next page to request. It is reset to 1 on refresh and only incremented after a successful
     * response, so a failed load-more retries the same page.
     */
    private var page = 1
    /**
     * Created in init; close depends on init having run first.
     */
    private lateinit var inputReasonDialog: InputReasonDialog

    override fun getAdapter(list: ArrayList<FinanceBean>): FinanceAdapter = FinanceAdapter(list, activity)

    /**
     * The dialog is created before initEvent wires the terminate button that uses it. initData
     * runs first so cached rows appear before any request finishes.
     */
    override fun init(savedInstanceState: Bundle?) {
        inputReasonDialog = InputReasonDialog(activity)
        initData()
        initEvent()
    }

    /**
     * Only "refresh_finance" triggers a full reload; any other string is ignored.
     */
    @Subscribe
    fun onBus(msg: String) {
        when (msg) {
            "refresh_finance" -> loadData(true)
        }
    }

    private fun initData() {
        // The tag selects the cache slot. A tag other than null, "0", "1" or "14" shows nothing
        // until the network load. Empty cache strings are skipped so no JsonArray is built from
        // empty text.
        when (getTag()) {
            null -> {
                if (CacheModel.financeData.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.financeData))
                }
            }
            "0" -> {
                if (CacheModel.financeData0.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.financeData0))
                }
            }
            "1" -> {
                if (CacheModel.financeData1.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.financeData1))
                }
            }
            "14" -> {
                if (CacheModel.financeData14.isNotEmpty()) {
                    loadOk(true, JsonArray(CacheModel.financeData14))
                }
            }
        }
    }

    private fun initEvent() {
        // The non-null assertion throws if init runs before the fragment's view exists.
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)

        recyclerView.addDelayItemClickListener {
            // Status 0 rows open the add screen with the customer's details. Every other status
            // opens the info screen, passing the row's button flags.
            if (list[it].status == 0) {
                // Permission is checked before calling lock, so no lock is requested without edit
                // rights.
                if (!DisplayModel.menuFinanceEdit) {
                    toast("无新增融资权限")
                    return@addDelayItemClickListener
                }
                val bean = list[it]
                // The callback may run after the list has changed, so it works on the captured
                // bean rather than the position.
                lock(this, bean.id) {
                    bean.isLock = true
                    // The row is found again by identity. For example, if a refresh replaced the
                    // list, indexOfFirst returns -1 and no row is redrawn.
                    val index = list.indexOfFirst { item -> item === bean }
                    if (index >= 0) adapter?.notifyItemChanged(index)
                    if (DisplayModel.menuFinanceEdit) {
                        startActivity(
                            Intent(activity, FinanceAddActivity::class.java)
                                .putExtra("productId", bean.productId)
                                .putExtra("orderId", bean.id)
                                .putExtra("customerId", bean.customerId)
                                .putExtra("businessCode", bean.businessCode)
                                .putExtra("certificateNumber", bean.certificateNumber)
                                .putExtra("customerName", bean.customerName)
                                .putExtra("mobile", bean.mobile)
                        )
                    } else {
                        toast("无新增融资权限")
                    }
                }
            }
            else {
                startActivity(
                    Intent(activity, FinanceInfoActivity::class.java)
                        .putExtra("productId", list[it].productId)
                        .putExtra("orderId", list[it].id)
                        .putExtra("customerId", list[it].customerId)
                        .putExtra("businessCode", list[it].businessCode)
                        .putExtra("paybackButton", list[it].isPayBackButton)
                        .putExtra("contractButton", list[it].isContractButton)
                        .putExtra("assetRegistrationButton", list[it].isAssetRegistrationButton)
                        .putExtra("financingButton", list[it].isFinancingButton)
                        .putExtra("sendSMS", list[it].isSendSMS)
                        .putExtra("auditButton", list[it].isAuditButton)
                        .putExtra("applyEndButton", list[it].isApplyEndButton)
                )
            }
        }

        recyclerView.addOnItemChildClickListener(R.id.textPhone) {
            // The number is fetched by customer id and only dialled after the user confirms it in
            // the dialog.
            loadPhone(list[it].customerId) { phone ->
                UIDialog.show(activity, "是否拨打电话 $phone ？", CallBack {
                    SysUtil.callDelay(activity, phone)
                })
            }
        }

        recyclerView.addOnItemChildClickListener(R.id.buttonEdit) {
            val bean = list[it]
            lock(this, bean.id) {
                bean.isLock = true
                val index = list.indexOfFirst { item -> item === bean }
                if (index >= 0) adapter?.notifyItemChanged(index)
                // Status 3 opens the apply screen with only the order id. Other statuses reopen
                // the add screen with isModify set.
                if (bean.status == 3) {
                    if (DisplayModel.menuFinanceEdit) {
                        startActivity(
                            Intent(activity, FinanceApplyActivity::class.java)
                                .putExtra("orderId", bean.id)
                        )
                    } else {
                        toast("无编辑融资权限")
                    }
                } else {
                    if (DisplayModel.menuFinanceEdit) {
                        startActivity(
                            Intent(activity, FinanceAddActivity::class.java)
                                .putExtra("productId", bean.productId)
                                .putExtra("orderId", bean.id)
                                .putExtra("customerId", bean.customerId)
                                .putExtra("businessCode", bean.businessCode)
                                .putExtra("isModify", true)
                        )
                    } else {
                        toast("无编辑融资权限")
                    }
                }
            }
        }
        // unLock receives the whole bean, not just its id. On success the row's lock flag is
        // cleared and it is redrawn.
        recyclerView.addOnItemChildClickListener(R.id.buttonIsLock) {
            val bean = list[it]
            unLock(this, bean) {
                bean.isLock = false
                val index = list.indexOfFirst { item -> item === bean }
                if (index >= 0) adapter?.notifyItemChanged(index)
            }
        }

        //申请终止
        recyclerView.addOnItemChildClickListener(R.id.buttonOrderClose) {
            val bean = list[it]
            // The false argument is passed to lock here, and unlike the edit paths this callback
            // leaves isLock and the row untouched before close.
            lock(this, bean.id, false) {
                close(bean)
            }
        }
    }

    /**
     * The reason comes from the dialog. The request stamps the current user's name and a formatted
     * time, and the progress indicator is cancelled on both the error and response paths.
     */
    fun close(bean: FinanceBean) {
        inputReasonDialog.show { reason ->
            progress.show()
            httpPost("/system/financing/applyEnd")
                    .param("orderId", bean.id)
                    .param("applyName", UserModel.name)
                    .param("applyTime", NetTime().formatStaticTime())
                    .param("applyReason", reason)
                    .error(StringCallBack {
                        progress.cancel()
                        toast("网络连接失败，请检查网络")
                    })
                    .okBean(NetCallBack {
                        progress.cancel()
                        if (it.success) {
                            toast("终止成功")
                            // A successful termination reloads from page 1 so the order's new
                            // status is shown.
                            loadData(true)
                        } else {
                            toast(it.msg)
                        }
                    })
        }
    }

    /**
     * A refresh starts again at page 1. Otherwise it requests the page after the last successful
     * one.
     */
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // The income count is asked to refresh before the list request is sent.
            postBus("refresh_income_count")
            page = 1
        }

        httpPost("/system/financing/list")
                .param("orderStatus", getTag())
                .param("pageNo", page)
                .param("pageSize", 20)
                .error(StringCallBack {
                    loadError(isRefresh)
                    toast("网络连接失败，请检查网络")
                })
                .okBean(NetCallBack {
                    if (it.success) {
                        if (isRefresh) {
                            // Only a refresh writes the cache, so the cache holds page 1 as a raw
                            // string, which initData replays on the next start.
                            when (getTag()) {
                                null -> CacheModel.financeData = it.getString("list")
                                "0" -> CacheModel.financeData0 = it.getString("list")
                                "1" -> CacheModel.financeData1 = it.getString("list")
                                "14" -> CacheModel.financeData14 = it.getString("list")
                            }
                        }
                        // Rows are handed over before page is incremented, so the next load asks
                        // for the following page.
                        loadOk(isRefresh, it.getArray("list"))
                        page++
                    } else {
                        // A server-reported failure is handled like a network error, except that
                        // it shows the server's message.
                        loadError(isRefresh)
                        toast(it.msg)
                    }
                })
    }
}
