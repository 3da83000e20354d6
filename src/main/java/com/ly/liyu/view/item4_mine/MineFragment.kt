/*
 * Shows the "mine" profile screen. It fills in the user's name and company from UserModel and
 * wires up four actions: the suggestion screen, a customer-service call prompt, the help page, and
 * logout.
 */
package com.ly.liyu.view.item4_mine

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.WebActivity
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.util.SysUtil
import com.ly.liyu.R
import com.ly.liyu.other.UmManager
import com.ly.liyu.view.enter.LoginActivity
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.view.setDelayClickListener
import kotlinx.android.synthetic.main.mine_fragment.*

class MineFragment : BaseFragment() {

    override fun getLayout() = R.layout.mine_fragment

    override fun onCreated(savedInstanceState: Bundle?) {
        init()
    }

    private fun init() {
        textName.text = UserModel.name
        textCompany.text = UserModel.company
        formSuggestion.setDelayClickListener { startActivity(Intent(activity, SuggestionActivity::class.java)) }
        formCall.setDelayClickListener {
            val phone = ""
            // The call is only placed if the user confirms the dialog.
            UIDialog.show(activity, "是否拨打客服 $phone ？") { SysUtil.callDelay(activity, phone) }
        }
        formHelp.setDelayClickListener {
            // The help page opens in WebActivity with refresh turned off and the title "帮助中心". Its
            // URL is built from BASE_REPORT.
            startActivity(Intent(activity, WebActivity::class.java)
                    .putExtra("refresh", false)
                    .putExtra("name", "帮助中心")
                    .putExtra("url", BASE_REPORT + "/appBook/chapter1.html"))
        }
        buttonLogout.setOnClickListener {
            UIDialog.show(activity, "是否退出登录？") {
                // drop the push alias first, then clear the session and go back to login
                UmManager.clearAlias { _, _ ->
                    activity?.runOnUiThread {
                        UserModel.token = ""
                        UserModel.id = ""
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back cannot
                        // return to screens opened while logged in.
                        startActivity(Intent(activity, LoginActivity::class.java)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    }
                }
            }
        }
    }

}
