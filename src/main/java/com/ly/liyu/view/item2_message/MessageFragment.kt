/*
 * Message tab fragment that shows the latest message and unread badge count for the system notice,
 * found, income and visit categories. On creation it first registers the badge views in the shared
 * PointModel, then posts the user id to the push summary endpoint, then wires up the row clicks.
 * Each entry in the returned array becomes a MessageBean, and initType sends it by msgType to the
 * matching row's text and PointModel count. Reloads also happen when the event bus delivers the
 * string "refresh_message", which the system notice web page posts when it returns.
 */
package com.ly.liyu.view.item2_message

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.WebActivity
import com.ly.baselibrary.ui.bubble.DragBubbleView
import com.ly.liyu.R
import com.ly.liyu.model.PointModel
import com.ly.liyu.view.item2_message.child.MessageFoundActivity
import com.ly.liyu.view.item2_message.child.MessageIncomeActivity
import com.ly.liyu.view.item2_message.child.MessageVisitActivity
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.startActivityForCallback
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setVisible

import org.greenrobot.eventbus.Subscribe

class MessageFragment : BaseFragment() {
    override fun getLayout() = R.layout.message_fragment

    override fun onCreated(savedInstanceState: Bundle?) {
        init()
        loadData()
        initEvent()
    }

    @Subscribe
    fun onBus(msg: String) {
        // Only this exact string triggers a reload, and any other bus string is ignored.
        if (msg == "refresh_message") loadData()
    }

    private fun init() {
        // When menuSystemNotice is false, the system notice row and its badge are both hidden.
        requireView().findViewById<FrameLayout>(R.id.viewSystemNotice).setVisible(DisplayModel.menuSystemNotice)
        requireView().findViewById<DragBubbleView>(R.id.pointMsg1View).setVisible(DisplayModel.menuSystemNotice)
        // PointModel keeps these references to this fragment's views so badge state can be shared
        // outside the fragment.
        PointModel.msg1View = requireView().findViewById<DragBubbleView>(R.id.pointMsg1View)
        PointModel.msg2View = requireView().findViewById<DragBubbleView>(R.id.pointMsg2View)
        PointModel.msg4View = requireView().findViewById<DragBubbleView>(R.id.pointMsg4View)
        PointModel.msg6View = requireView().findViewById<DragBubbleView>(R.id.pointMsg6View)
    }

    /**
     * On a network error a fixed toast is shown; on a reply without success the server's msg is
     * toasted, and otherwise each array element is handled in order by initType.
     */
    private fun loadData() {
        "/system/msgPush/msgPush".httpPost().param("userId", UserModel.id)
                .error(StringCallBack { toast("网络连接失败，请检查网络") })
                .okBean(NetCallBack {
                    if (it.success) {
                        it.array.forEach { initType(MessageBean(it)) }
                    } else toast(it.msg)
                })
    }

    fun initType(bean: MessageBean) {
        // Types other than 1, 2, 4 and 6 match no branch, so an entry with msgType 3 changes
        // nothing.
        when (bean.type) {
            //系统通知
            1 -> {
                if (DisplayModel.menuSystemNotice) {
                    requireView().findViewById<TextView>(R.id.textSystem).text = bean.msg
                    requireView().findViewById<TextView>(R.id.textSystemTime).text = bean.time
                    PointModel.pointMsg1Count = bean.count
                } else {
                    // With system notices turned off, the badge count is forced to 0 whatever
                    // count the server sent.
                    PointModel.pointMsg1Count = 0
                }
            }
            //发现
            2 -> {
                requireView().findViewById<TextView>(R.id.textFound).text = bean.msg
                requireView().findViewById<TextView>(R.id.textFoundTime).text = bean.time
                PointModel.pointMsg2Count = bean.count
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.textIncome).text = bean.msg
                requireView().findViewById<TextView>(R.id.textIncomeTime).text = bean.time
                PointModel.pointMsg4Count = bean.count
            }
            //上门拜访提醒
            6 -> {
                requireView().findViewById<TextView>(R.id.textVisit).text = bean.msg
                requireView().findViewById<TextView>(R.id.textVisitTime).text = bean.time
                PointModel.pointMsg6Count = bean.count
            }
        }
    }

    private fun initEvent() {
        requireView().findViewById<FrameLayout>(R.id.viewSystemNotice).setDelayClickListener {
            // The saved token goes into the page URL as the Authorization query parameter, and
            // hiddenTitle=true is added too.
            SharedManager.getString("token").run {
                // The result callback posts "refresh_message", so onBus reloads the summary after
                // the user comes back from the notice list.
                activity?.startActivityForCallback(Intent(activity, WebActivity::class.java)
                        .putExtra("url", "$BASE_REPORT/assets/h5/noticeList/?Authorization=$this&hiddenTitle=true")) { _, _ ->
                    postBus("refresh_message")
                }
            }
        }
        // These rows open with a plain startActivity and no callback, so returning from them does
        // not reload the summary by itself.
        requireView().findViewById<FrameLayout>(R.id.viewFound).setDelayClickListener {
            startActivity(Intent(activity, MessageFoundActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.viewIncome).setDelayClickListener {
            startActivity(Intent(activity, MessageIncomeActivity::class.java))
        }
        requireView().findViewById<FrameLayout>(R.id.viewVisit).setDelayClickListener {
            startActivity(Intent(activity, MessageVisitActivity::class.java))
        }
    }
}
