/*
 * Shows the details of one income order and, when allowed, lets the user return or pass it.
 * onCreate reads the product, order, customer and business codes from the intent. init then wires
 * the quick-jump popup and the approval buttons, and initViewPager builds one tab for each enabled
 * DisplayModel flag and loads that tab's data. Two popup entries depend on tab data:
 * productFieldType comes from the record tab's load callback and kdjBean from the order-form tab's
 * onValue callback, so those entries only act once that data has arrived.
 */
package com.ly.liyu.view.item1_home.h4_income.info

import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.ui.dialog.PopupCenterLister
import com.ly.baselibrary.ui.viewpager.FragTextItem
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h1_bigdata.BigDataInfoActivity
import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundInfoActivity
import com.ly.liyu.view.item1_home.h4_income.lock
import com.ly.liyu.view.item1_home.h4_income.post.IncomePostFragment
import com.ly.liyu.view.item1_home.h6_visit.VisitInfoActivity
import com.ly.liyu.view.pub.InputReasonDialog
import com.ly.liyu.view.pub.form.FormBean
import com.ly.liyu.view.pub.form.FormFragment
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.delay
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.ext.view.setVisible
import kotlinx.android.synthetic.main.income_info_activity.*

class IncomeInfoActivity : BaseActivity() {
    // Used as the order id for the audit request, the visit page, both field requests and the post
    // tab's arguments.
    var orderId: String = ""
    private var businessCode: String = "" //征信id

    private var productId = ""
    // Stays 0 until the record tab's load callback reports a type.
    private var productFieldType = 0

    private var customerId = ""  //用户id

    private var isApprove = false   //是否是审批流程

    // Each of these lateinit fragments is assigned only when its DisplayModel flag is true, and
    // every later use checks the same flag first.
    private lateinit var fragment1: IncomeRecordFragment
    private lateinit var fragment2: FormFragment
    private lateinit var fragment3: FormFragment
    private lateinit var fragment4: IncomePostFragment
    // Filled by the order-form tab when it reports a field whose formType is "KDJSelect".
    private var kdjBean: FormBean? = null   //定价车

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_info_activity)

        productId = intent.getStringExtra("productId")
        orderId = intent.getStringExtra("orderId")
        customerId = intent.getStringExtra("customerId")
        businessCode = intent.getStringExtra("businessCode")

        isApprove = intent.getBooleanExtra("isApprove", false)

        init()
        initViewPager()
    }

    private fun init() {
        val list1 = arrayListOf<String>("征信信息", "大数据信息", "家访信息", "车辆信息")
        val adapter1 = PopupCenterLister(
            activity,
            list1,
            object : PopupCenterLister.PopupCallback {
                override fun onSelect(index: Int, bean: SimpleBean) {
                    when (index) {
                        // With productFieldType 1 the credit entry opens EpdInfoActivity, and with
                        // 3 it opens FoundInfoActivity; any other value, including the default 0
                        // before the record tab loads, does nothing.
                        0 -> when (productFieldType) {
                            1 -> startActivity(Intent(activity, EpdInfoActivity::class.java).putExtra("id", businessCode))
                            3 -> startActivity(Intent(activity, FoundInfoActivity::class.java).putExtra("id", businessCode))
                        }
                        1 -> startActivity(
                            Intent(activity, BigDataInfoActivity::class.java)
                                .putExtra("customerId", customerId)
                                .putExtra("businessCode", businessCode)
                        )
                        2 -> startActivity(Intent(activity, VisitInfoActivity::class.java).putExtra("id", orderId))
                        3 -> {
                            // Needs both a reported pricing field and a non-empty value; otherwise
                            // only a toast is shown.
                            if (kdjBean != null && kdjBean!!.value.isNotEmpty()) {
                                startActivity(Intent(activity, KdjInfoActivity::class.java).putExtra("id", kdjBean!!.value))
                            } else {
                                toast("暂无定价车辆")
                            }
                        }
                    }
                }
            })
        // Pressing down on the arrow shows the popup anchored at the arrow with zero offsets.
        imageArrow.setOnDownListener {
            adapter1.show(imageArrow, 0, 0)
        }

        //审核
        viewApprove.setVisible(DisplayModel.menuIncomeApprove && isApprove)

        // Each dialog is built once and reused on every click.
        val inputDialog1 = InputReasonDialog(activity, "退回原因")
        buttonRefuse.setDelayClickListener {
            // The reason dialog is opened from the block handed to lock for this order; the
            // entered text is sent with resultStatus 2.
            lock(orderId, false) {
                inputDialog1.show {
                    approve(2, it)
                }
            }
        }
        val inputDialog2 = InputReasonDialog(activity, "审批意见")
        buttonPass.setDelayClickListener {
            // Follows the same lock step as refuse, but the entered opinion is sent with
            // resultStatus 3.
            lock(orderId, false) {
                inputDialog2.show {
                    approve(3, it)
                }
            }
        }
    }

    //审核通过、退回
    fun approve(resultStatus: Int, remark: String) {
        // The progress view is cancelled on both the error path and the reply path, so it is
        // dismissed on either outcome.
        progress.show()
        httpPost("/system/order/audit")
            .param("resultStatus", resultStatus)
            .param("remark", remark)
            .param("orderId", orderId)  //订单id
            .error {
                progress.cancel()
                toast("网络连接失败，请检查网络")
            }.okBean {
                progress.cancel()
                if (it.success) {
                    toast("审批成功")
                    // The 500 ms pause gives the success toast time to show; then "refresh_income"
                    // is posted on the bus and this screen closes.
                    delay(500) {
                        postBus("refresh_income")
                        finish()
                    }
                } else {
                    toast(it.msg)
                }
            }
    }


    private fun initViewPager() {
        val unSelectedColor = ColorUtil.getColor(this, R.color.grayColor)
        val selectedColor = ColorUtil.getColor(this, R.color.colorPrimary)

        // Tabs are appended in flag order, so positions shift when an earlier flag is off; for
        // example, with only flags 2 and 4 set, menu0 is tab 0 and menu2 is tab 1.
        val list = arrayListOf<ViewPagerItem>()
        if (DisplayModel.menuIncomeInfo1) {
            menuA.setVisible(true)
            fragment1 = IncomeRecordFragment()
            list.add(
                FragTextItem(
                    fragment1,
                    menuA, unSelectedColor, selectedColor
                )
            )
        }
        if (DisplayModel.menuIncomeInfo2) {
            menu0.setVisible(true)
            fragment2 = FormFragment()
            fragment2.isInfo = true
            list.add(
                FragTextItem(
                    fragment2,
                    menu0, unSelectedColor, selectedColor
                )
            )
        }
        if (DisplayModel.menuIncomeInfo3) {
            menu1.setVisible(true)
            fragment3 = FormFragment()
            fragment3.isInfo = true
            // Only a KDJSelect field is kept; other reported fields leave kdjBean unchanged, and a
            // later KDJSelect report overwrites it.
            fragment3.onValue = {
                //回调到此
                if (it.formType == "KDJSelect") {
                    kdjBean = it
                }
            }
            list.add(
                FragTextItem(
                    fragment3,
                    menu1, unSelectedColor, selectedColor
                )
            )
        }
        if (DisplayModel.menuIncomeInfo4) {
            menu2.setVisible(true)
            fragment4 = IncomePostFragment()
            list.add(
                FragTextItem(
                    fragment4,
                    menu2, unSelectedColor, selectedColor
                ).addArg("orderId", orderId).addArg("canEdit", false)
            )
        }
        // When no flag is enabled, the pager is not initialised and no request is sent.
        if (list.isNotEmpty()) {
            viewPager.init(supportFragmentManager, viewLine, 0.5, list)

            if (DisplayModel.menuIncomeInfo1) {
                // The record tab loads with the shared progress view; its callback supplies the
                // type that the credit popup entry needs.
                fragment1.load(progress, orderId) { type ->
                    //回调到此
                    productFieldType = type
                }
            }
            if (DisplayModel.menuIncomeInfo2) {
                loadData2()
            }
            if (DisplayModel.menuIncomeInfo3) {
                loadData3()
            }
        }
    }


    // Requests the customer fields for this product and order and fills the customer form tab; on
    // failure it only shows a toast and does not call init.
    private fun loadData2() {
        httpPost("/system/order/getCustomerFields")
            .param("productId", productId)
            .param("orderId", orderId)
            .param("isApp", 1)
            .error {
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                if (it.success) {
                    fragment2.init(it.getArray("fieldList"))
                } else {
                    toast(it.msg)
                }
            }
    }


    // Uses the same request shape as loadData2 but for order fields, and fills the tab whose
    // onValue callback sets kdjBean.
    private fun loadData3() {
        httpPost("/system/order/getOrderFields")
            .param("productId", productId)
            .param("orderId", orderId)
            .param("isApp", 1)
            .error {
                toast("网络连接失败，请检查网络")
            }
            .okBean {
                if (it.success) {
                    fragment3.init(it.getArray("fieldList"))
                } else {
                    toast(it.msg)
                }
            }
    }

}
