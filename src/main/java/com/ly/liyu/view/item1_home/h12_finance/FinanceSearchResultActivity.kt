/*
 * Shows a paged list of financing orders matching the filter values passed in as intent extras,
 * and lets the user act on each row. loadData posts the filters with the current page and hands
 * each returned "list" array to the base class, which builds FinanceBean rows through getBean and
 * shows them with the FinanceAdapter from getAdapter. Row clicks and the edit, unlock, close and
 * phone buttons call lock, unLock or loadPhone first. The screens they open, or the close request,
 * start only inside those callbacks. The page counter is shared by every load, and a successful
 * close reloads from page 1.
 */
package com.ly.liyu.view.item1_home.h12_finance

import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.entity.NetTime
import com.ly.liyu.R
import com.ly.liyu.view.pub.InputReasonDialog
import com.ly.liyu.view.item1_home.h12_finance.add.FinanceAddActivity
import com.ly.liyu.view.item1_home.h12_finance.add.FinanceApplyActivity
import com.ly.liyu.view.item1_home.h12_finance.info.FinanceInfoActivity
import com.ly.liyu.logic.loadPhone
import com.fennetra.baselibrary.kot.refresh.RecyclerListActivity
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.addOnItemChildClickListener
import com.fennetra.json.Json
import kotlinx.android.synthetic.main.base_list_activity.*

class FinanceSearchResultActivity : RecyclerListActivity<FinanceBean>() {
    // Next page number to request; it returns to 1 on a refresh and moves forward only after a
    // successful load.
    private var page = 1
    // Built once in onCreate and reused by every close; close must not run before onCreate has
    // assigned it.
    private lateinit var inputReasonDialog: InputReasonDialog

    override fun getBean(json: Json): FinanceBean = FinanceBean(json)

    override fun getAdapter(list: ArrayList<FinanceBean>): FinanceAdapter = FinanceAdapter(list, activity)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_list_activity)
        titleView.setTitle("筛选结果")
        initRefresh(recyclerView, refreshLayout, true, layoutDefault)

        inputReasonDialog = InputReasonDialog(activity)

        init()

        // The first load is a refresh, so it always requests page 1.
        loadData(true)
    }

    private fun init() {
        recyclerView.addDelayItemClickListener {
            // Status 0 rows go through lock to the add screen, and every other status opens the
            // read-only info screen.
            if (list[it].status == 0) {
                // The permission is checked before lock is called, so a user without it never
                // triggers a lock request.
                if (!DisplayModel.menuFinanceEdit) {
                    toast("无新增融资权限")
                    return@addDelayItemClickListener
                }
                // The row is marked locked and redrawn only inside lock's callback.
                val bean = list[it]
                lock(this, bean.id) {
                    bean.isLock = true
                    // The row is looked up again by identity instead of reusing the clicked
                    // position, because the list may have been reloaded before the callback runs.
                    // If the bean is no longer in the list, indexOfFirst gives -1 and no row is
                    // redrawn.
                    val index = list.indexOfFirst { item -> item === bean }
                    if (index >= 0) adapter?.notifyItemChanged(index)

                    // The permission is read again when the callback runs, not taken from the
                    // earlier check.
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

            } else {
                // Each of the row's button flags is forwarded as its own extra.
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

        (recyclerView.addOnItemChildClickListener(R.id.textPhone) { i ->
            loadPhone(list[i].customerId) { phone ->
                UIDialog.show(
                    activity, "是否拨打电话 $phone ？",
                    CallBack { SysUtil.callDelay(activity, phone) })
            }
        })

        (recyclerView.addOnItemChildClickListener(R.id.buttonEdit) { i ->
            val bean = list[i]
            // As with the row click, the edit screen opens only from inside lock's callback, after
            // the row is marked locked.
            lock(this, bean.id) {
                bean.isLock = true
                val index = list.indexOfFirst { item -> item === bean }
                if (index >= 0) adapter?.notifyItemChanged(index)

                // Status 3 opens the apply screen with just the order id. Any other status opens
                // the add screen with isModify set to true.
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
                                .putExtra("orderId", bean.id).putExtra("customerId", bean.customerId)
                                .putExtra("businessCode", bean.businessCode).putExtra("isModify", true)
                        )
                    } else {
                        toast("无编辑融资权限")
                    }
                }
            }
        })

        (recyclerView.addOnItemChildClickListener(R.id.buttonIsLock) { i ->
            val bean = list[i]
            // The row is marked unlocked and redrawn only once unLock's callback runs.
            unLock(this, bean) {
                bean.isLock = false
                val index = list.indexOfFirst { item -> item === bean }
                if (index >= 0) adapter?.notifyItemChanged(index)
            }
        })

        (recyclerView.addOnItemChildClickListener(R.id.buttonOrderClose) { i ->
            val bean = list[i]
            // This lock call passes false, and its callback does not mark the row locked or redraw
            // it; it only starts the close flow.
            lock(this, bean.id, false) {
                close(bean)
            }
        })
    }

    // Asks for a reason, then requests termination of the order
    fun close(bean: FinanceBean) {
        // The typed reason arrives as it and is sent as applyReason.
        inputReasonDialog.show {
            // The progress indicator is cancelled on both the error path and the response path, so
            // it cannot stay on screen.
            progress.show()
            httpPost("/system/financing/applyEnd")
                .param("orderId", bean.id)
                .param("applyName", UserModel.name)
                .param("applyTime", NetTime().formatStaticTime())
                .param("applyReason", it)

                .error {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
                .okBean {
                    progress.cancel()
                    if (it.success) {
                        toast("终止成功")
                        // A successful termination reloads from page 1 so the order's new status
                        // is shown.
                        loadData(true)
                    } else {
                        toast(it.msg)
                    }
                }
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            // A pull-to-refresh or a reload after close starts again at page 1, while a load-more
            // keeps the current page.
            page = 1
        }

        // Pages are 20 rows each, and every filter value is read from the intent on each call.
        httpPost("/system/financing/list")
            .param("pageNo", page)
            .param("pageSize", 20)
            .param("customerInfo", intent.getStringExtra("customerInfo"))
            .param("createTimeStart", intent.getStringExtra("createTimeStart"))
            .param("createTimeEnd", intent.getStringExtra("createTimeEnd"))
            .param("busiCode", intent.getStringExtra("busiCode"))
            .param("busiType", intent.getStringExtra("busiType"))
            .param("productName", intent.getStringExtra("productName"))
            .param("orgization", intent.getStringExtra("orgization"))
            .param("orderType", intent.getStringExtra("orderType"))

            .error {
                // On failure the page counter is left alone, so a retry asks for the same page
                // again.
                loadError(isRefresh)
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                if (it.success) {
                    loadOk(isRefresh, it.getArray("list"))
                    // page only advances after success: a refresh sends pageNo 1 and leaves page
                    // at 2, so the next load-more sends pageNo 2.
                    page++
                } else {
                    // A response with success set to false is handled like a network failure,
                    // except that the server's message is shown.
                    loadError(isRefresh)
                    toast(it.msg)
                }
            }
    }
}
