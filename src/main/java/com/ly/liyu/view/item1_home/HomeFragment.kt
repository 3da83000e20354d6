/*
 * Shows the home screen: three order counts, a grid of menu buttons switched on or off by per-menu
 * flags, and click handlers that open feature screens, web pages or an evaluation SDK. onCreated
 * first renders from the cached count string in CacheModel.homeCount, so numbers appear before any
 * network reply. It then wires the buttons and requests fresh counts. A successful reply
 * overwrites that cache and calls initData again, which redraws both the counts and the button
 * visibility from DisplayModel.
 */
package com.ly.liyu.view.item1_home

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.IS_MAJOR
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.net.WebActivity
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h10_icbcsign.IcbcSignActivity
import com.ly.liyu.view.item1_home.h11_credit.CreditAddActivity
import com.ly.liyu.view.item1_home.h12_finance.FinanceActivity
import com.ly.liyu.view.item1_home.h13_withdraw.WithdrawMainActivity
import com.ly.liyu.view.item1_home.h1_bigdata.BigDataActivity
import com.ly.liyu.view.item1_home.h2_found.epd.EpdActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundActivity
import com.ly.liyu.view.item1_home.h4_income.IncomeActivity
import com.ly.liyu.view.item1_home.h5_customer.CustomerActivity
import com.ly.liyu.view.item1_home.h6_visit.VisitActivity
import com.ly.liyu.view.item1_home.h7_loan.LoanActivity
import com.ly.liyu.view.item1_home.h8_discern.DiscernActivity
import com.ly.liyu.view.item1_home.h9_videosign.VideoSignActivity
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.ralrevel.common_eval_sdk.KDJParams
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.util.LogUtil
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.home_fragment.view.*

class HomeFragment : BaseFragment() {
    override fun getLayout(): Int = R.layout.home_fragment
    // initData and initEvent dereference view with !!, so they rely on the layout already being
    // inflated when this runs; loadCount comes last because its success path reuses initData.
    override fun onCreated(savedInstanceState: Bundle?) {
        initData()
        initEvent()
        loadCount()
    }

    private fun initData() {
        // The counts come from whatever string the last successful loadCount stored, so on first
        // launch they reflect the cache rather than the server.
        val json = Json(CacheModel.homeCount)
        // Each count is converted with toString, so the text views always show a plain integer
        // string for their key.
        view!!.textCount0.text = json.optInt("newlyOrderCount").toString()
        view!!.textCount1.text = json.optInt("passCount").toString()
        view!!.textCount2.text = json.optInt("loanedCount").toString()

        // Every menu button's visibility follows its own DisplayModel flag; since initData reruns
        // after each successful count load, these flags are reapplied at that point too.
        view!!.buttonBigData.setVisible(DisplayModel.menuBigdata)
        view!!.buttonFoundEpd.setVisible(DisplayModel.menuEpd)
        view!!.buttonFound.setVisible(DisplayModel.menuFound)
        view!!.buttonKdj.setVisible(DisplayModel.menuKdj)
        view!!.buttonIncome.setVisible(DisplayModel.menuIncome)
        view!!.buttonCustomer.setVisible(DisplayModel.menuCustomer)
        view!!.buttonVisit.setVisible(DisplayModel.menuVisit)
        view!!.buttonLoan.setVisible(DisplayModel.menuLoan)
        view!!.buttonDiscern.setVisible(DisplayModel.menuDiscern)
        view!!.buttonVideoSign.setVisible(DisplayModel.menuVideoSign)
        view!!.buttonICBCSign.setVisible(DisplayModel.menuIcbcSign)
        view!!.buttonFastAppraise.setVisible(DisplayModel.menuFast)
        view!!.buttonRestrictCheck.setVisible(DisplayModel.menuRestrict)
        view!!.buttonNotice.setVisible(DisplayModel.menuSystemNotice)
        view!!.buttonFinanceManager.setVisible(DisplayModel.menuFinance)
        view!!.buttonCreditManager.setVisible(DisplayModel.menuCredit)
        view!!.buttonWithdraw.setVisible(DisplayModel.menuWithdraw)
    }

    private fun initEvent() {
        view!!.buttonBigData.setDelayClickListener { startActivity(Intent(activity, BigDataActivity::class.java)) }
        view!!.buttonFoundEpd.setDelayClickListener { startActivity(Intent(activity, EpdActivity::class.java)) }
        view!!.buttonFound.setDelayClickListener { startActivity(Intent(activity, FoundActivity::class.java)) }
        // Unlike the other menu buttons, this one opens no activity from here: each click
        // initializes the KDJ SDK again, passing the user's phone as user name, HTTP turned off
        // and the release flag taken from IS_MAJOR.
        view!!.buttonKdj.setDelayClickListener {
            KDJSdk.getInstance()
                    .init(KDJParams.Builder().setSystemId("your_system_id").setUserName(UserModel.getPhone()).withHttp(false).setIsRelease
                    (IS_MAJOR).build(), object : KDJCallback {
                        // Success and error are only logged, so the user gets no on-screen
                        // feedback from this callback.
                        override fun success() {
                            LogUtil.d("success: ")
                        }

                        override fun error(code: Int, msg: String) {
                            LogUtil.e("error: $msg  , code:  $code")
                        }
                    })
                    .setImageLoader { context, imagePath, i, target -> Glide.with(target).load(imagePath).placeholder(i).
                            into(target) }
        }
        // These entries simply start their feature activity with no extras.
        view!!.buttonIncome.setDelayClickListener { startActivity(Intent(activity, IncomeActivity::class.java)) }
        view!!.buttonCustomer.setDelayClickListener { startActivity(Intent(activity, CustomerActivity::class.java)) }
        view!!.buttonVisit.setDelayClickListener { startActivity(Intent(activity, VisitActivity::class.java)) }
        view!!.buttonLoan.setDelayClickListener { startActivity(Intent(activity, LoanActivity::class.java)) }
        view!!.buttonDiscern.setDelayClickListener { startActivity(Intent(activity, DiscernActivity::class.java)) }

        // The saved token is appended to the notice page URL as an Authorization query parameter,
        // and hiddenTitle=true is added as well.
        view!!.buttonNotice.setDelayClickListener {
            val string = SharedManager.getString("token")
            activity?.startActivityForCallback(Intent(activity, WebActivity::class.java).putExtra("url",
            BASE_REPORT + "/assets/h5/noticeList/?Authorization=" + string + "&hiddenTitle=true"))
            { _, _ ->
                postBus("refresh_message")
            }
        }
        view!!.buttonVideoSign.setDelayClickListener { startActivity(Intent(activity, VideoSignActivity::class
                .java)) }
        view!!.buttonICBCSign.setDelayClickListener { startActivity(Intent(activity, IcbcSignActivity::class.java)) }
        // This web entry passes refresh=false together with a title and a fixed URL, while the
        // next one passes only a title and a URL.
        view!!.buttonFastAppraise.setDelayClickListener {
            startActivity(Intent(activity, WebActivity::class.java).putExtra("refresh", false).putExtra("name", "快速估值")
                    .putExtra("url", "https://m.ralrevel.com/partner/jinjian"))
        }
        view!!.buttonRestrictCheck.setDelayClickListener {
            startActivity(Intent(activity, WebActivity::class.java).putExtra("name", "限迁查询").putExtra("url",
                    "https://dingjia.ralrevel.com/h5pages/H5pages/relocationQuery"))
        }
        view!!.buttonCreditManager.setDelayClickListener { startActivity(Intent(activity, CreditAddActivity::class.java)) }
        view!!.buttonFinanceManager.setDelayClickListener { startActivity(Intent(activity, FinanceActivity::class.java)) }
        view!!.buttonWithdraw.setDelayClickListener { startActivity(Intent(activity, WithdrawMainActivity::class.java)) }
    }

    // Two failure paths exist. A transport error shows a fixed connection-failure toast, while a
    // reply with success=false shows the server's own msg. Only a successful reply updates
    // CacheModel.homeCount.
    private fun loadCount() {
        httpPost("/system/orderCount/orderIndexCount")
                .error(object : StringCallBack {
                    override fun logic(str: String) {
                        toast("网络连接失败，请检查网络")
                    }
                })
                .okBean(object : NetCallBack {
                    override fun result(bean: NetBean) {
                        if (bean.success) {
                            CacheModel.homeCount = bean.string
                            // Calling initData after caching redraws the counts from the new
                            // string, so the cache and the screen stay in step.
                            initData()
                        } else {
                            toast(bean.msg)
                        }
                    }
                })

    }
}
