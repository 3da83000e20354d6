/*
 * Shows a balance and a withdrawable amount above a WithdrawFragment list, and lets permitted
 * users request a withdrawal. The header renders from the cached JSON in CacheModel.withdrawCount,
 * and loadWithdrawCount refetches that JSON and re-renders. Applying opens WithdrawApplayDialog
 * preset with curWithdrawalAmount and posts the entered remark and amount. On success it posts
 * refresh_withdraw, the fragment refreshes its list and posts refresh_withdraw_count back, and
 * onBus then reloads the header. Both apply entry points check DisplayModel.menuWithdrawAuthApply
 * when clicked.
 */
package com.ly.liyu.view.item1_home.h13_withdraw

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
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
import com.ly.liyu.view.item1_home.h13_withdraw.dialog.WithdrawApplayDialog
import com.ly.liyu.view.item1_home.h13_withdraw.search.WithdrawSearchPreActivity
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.frag.addFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json

import org.greenrobot.eventbus.Subscribe

class WithdrawMainActivity : BaseActivity() {
    /**
     * Withdrawable amount last shown in the header. Only initData sets it, and it is passed to the
     * dialog as the preset amount.
     */
    private var curWithdrawalAmount = 0.0
    private lateinit var withdrawApplayDialog: WithdrawApplayDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_module_full_activity)
        // The list fragment goes into R.id.content. The shared layout's header is then retitled
        // and view2 is hidden below.
        addFragment(R.id.content, WithdrawFragment())
        findViewById<TitleView>(R.id.titleView).setTitle("备用金管理")
        findViewById<TextView>(R.id.title0).text = "备付金余额（元）"
        findViewById<TextView>(R.id.title1).text = "今日可提现额（元）"
        findViewById<LinearLayout>(R.id.view2).setVisible(false)
        withdrawApplayDialog = WithdrawApplayDialog(activity)
        initEvent()
        // Runs after initEvent and only reads the cache, so the header shows the last stored
        // values until refresh_withdraw_count arrives.
        initData()
    }

    @Subscribe
    fun onBus(msg: String) {
        when (msg) {
            "refresh_withdraw_count" -> loadWithdrawCount()
        }
    }

    private fun initData() {
        val json = Json(CacheModel.withdrawCount)
        val balance = json.optDouble("balance")
        // Formats with two decimals in the default locale, e.g. 1234.5 becomes 1234.50.
        findViewById<BoldTextView>(R.id.textCount0).text = String.format("%.02f", balance)
        val withdrawalAmount = json.optDouble("withdrawalAmount")
        findViewById<BoldTextView>(R.id.textCount1).text = String.format("%.02f", withdrawalAmount)
        findViewById<BoldTextView>(R.id.textCount1).setTextColor(resources.getColor(R.color.light_green))
        curWithdrawalAmount = withdrawalAmount
    }

    private fun loadWithdrawCount() {
        httpPost("/system/financing/withdrawDetail")
                .error(object : StringCallBack {
                    override fun logic(s: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            // Storing the response before initData makes the header text and
                            // curWithdrawalAmount come from the same fresh data. It also leaves
                            // that data as the starting point for the next initData.
                            CacheModel.withdrawCount = bean.getString()
                            initData()
                        } else {
                            toast(bean.msg)
                        }
                    }
                })
    }

    private fun initEvent() {
        findViewById<TitleView>(R.id.titleView).setRightImageListener {
            startActivity(Intent(activity, WithdrawSearchPreActivity::class.java))
        }

        findViewById<LinearLayout>(R.id.view0).setOnClickListener {
            // view0 is never hidden here, so the permission is checked at click time.
            if (DisplayModel.menuWithdrawAuthApply) {
                applyWithdraw(curWithdrawalAmount)
            } else {
                toast("无申请备用金权限")
            }
        }

        findViewById<LinearLayout>(R.id.view1).setOnClickListener {
        }

        // Visibility is set once at creation, and the click handler below checks the permission
        // again.
        findViewById<DragLayout>(R.id.buttonAdd).setVisible(DisplayModel.menuWithdrawAuthApply)
        findViewById<DragLayout>(R.id.buttonAdd).setDelayClickListener {
            if (DisplayModel.menuWithdrawAuthApply) {
                applyWithdraw(curWithdrawalAmount)
            } else {
                toast("无申请备用金权限")
            }
        }
    }

    /**
     * The parameter shadows the field of the same name. The dialog's withdrawalAmount must be set
     * before show so the dialog uses the current value.
     */
    private fun applyWithdraw(curWithdrawalAmount: Double) {
        withdrawApplayDialog.withdrawalAmount = curWithdrawalAmount
        withdrawApplayDialog.show { rmk, wcAplAmt ->
            progress.show()
            // The progress shown above is cancelled on both the error path and the result path,
            // whether the request succeeds or not.
            httpPost("/system/financing/requestWithdraw")
                    .param("rmk", rmk)
                    .param("wcAplAmt", wcAplAmt)
                    .error(object : StringCallBack {
                        override fun logic(s: String) {
                            progress.cancel()
                            toast("网络连接失败，请检查网络")
                        }
                    })
                    .okBean(object : NetCallBack {
                        override fun result(bean: NetBean) {
                            progress.cancel()
                            if (bean.success) {
                                toast("提现申请发送成功")
                                // Starts the chain that refreshes the list and then, through
                                // refresh_withdraw_count, this header.
                                postBus("refresh_withdraw")
                            } else {
                                toast(bean.msg)
                            }
                        }
                    })
        }
    }
}
