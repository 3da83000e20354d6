/*
 * Runs the login screen: it checks the phone and password input, then chains requests that log in,
 * load the user profile, load menu permissions and register a push alias, and opens MainActivity
 * only when every step succeeds. Each step starts the next one from its success callback, and each
 * failure branch cancels the progress dialog and shows a toast, which ends the chain. Results go
 * into the shared UserModel and DisplayModel objects. In builds where IS_MAJOR is false, the user
 * can also pick a backend environment, which updates the BASE and BASE_REPORT globals and
 * SysModel.baseIndex.
 */
package com.ly.liyu.view.enter

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.Toast
import com.ly.baselibrary.BASE
import com.ly.baselibrary.BASE_LIST
import com.ly.baselibrary.BASE_LIST_NAME
import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.BASE_REPORT_LIST
import com.ly.baselibrary.IS_MAJOR
import com.ly.baselibrary.entity.SimpleBean
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.model.DisplayModel
import com.ly.baselibrary.model.SysModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.dialog.PopupLister
import com.ly.baselibrary.util.DensityUtil
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.util.ToastUtil
import com.ly.baselibrary.util.UpdateDebugUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.App
import com.ly.liyu.R
import com.ly.liyu.logic.loadRegions
import com.ly.liyu.logic.testNetError
import com.ly.liyu.logic.updateAddress
import com.ly.liyu.other.UmManager
import com.ly.liyu.view.MainActivity
import com.umeng.message.UTrack
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.forEach
import com.fennetra.ext.view.addTextAfterListener
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.inRangeOfView
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.ext.view.setOnEditorOkListener
import com.fennetra.ext.view.setVisible
import kotlinx.android.synthetic.main.login_activity.*

class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        init()
        // Called after init so the button style matches any phone number that init filled in. The
        // password field is still empty at this point, so the style starts gray.
        testLoginEnable()
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen becomes visible, testNetError runs with an empty callback.
        // Non-major builds also run the debug update check.
        testNetError {}
        if (!IS_MAJOR) UpdateDebugUtil.test(getActivity())
    }

    private fun init() {
        // The selected index picks matching entries from three parallel lists. Every list must
        // have an entry at that index. For example, index 1 sets BASE to BASE_LIST[1], BASE_REPORT
        // to BASE_REPORT_LIST[1] and the label to BASE_LIST_NAME[1].
        popupLister = PopupLister(getActivity(), BASE_LIST_NAME, object : PopupLister.PopupCallback {
            override fun onSelect(index: Int, bean: SimpleBean) {
                SysModel.baseIndex = index
                BASE = BASE_LIST[index]
                BASE_REPORT = BASE_REPORT_LIST[index]
                textEnvironment.text = BASE_LIST_NAME[index]
            }
        })
        // Shows the stored environment choice, so SysModel.baseIndex must be a valid index into
        // BASE_LIST_NAME.
        textEnvironment.text = BASE_LIST_NAME[SysModel.baseIndex]
        // UserModel.phone is written when a login succeeds, so after one success the number is
        // filled in here and focus moves straight to the password field.
        if (UserModel.phone.isNotEmpty()) {
            editPhone.setText(UserModel.phone)
            editPass.requestFocus()
        }
        layoutEnvironment.setVisible(!IS_MAJOR)
        // The popup is anchored to the environment label and shifted 15dp to the left.
        if (!IS_MAJOR) layoutEnvironment.setOnDownListener { popupLister.show(textEnvironment, -DensityUtil.dp_px(getActivity(), 15f), 0) }
        // Both text watchers re-run the style check after each edit.
        editPhone.addTextAfterListener { testLoginEnable() }
        editPass.addTextAfterListener { testLoginEnable() }
        // The keyboard action and the button both call login. The button is only restyled, never
        // disabled, so login repeats its own checks.
        editPass.setOnEditorOkListener { login() }
        buttonLogin.setDelayClickListener { login() }
        buttonModifyPass.setDelayClickListener { startActivity(Intent(getActivity(), ModifyPassActivity::class.java).putExtra("phone", editPhone.getString())) }
    }

    // Assigned at the start of init. Only the environment listener uses it, and that listener
    // exists only in non-major builds.
    private lateinit var popupLister: PopupLister

    /**
     * 登录按钮是否可用
     */
    private fun testLoginEnable() {
        // Only the background changes. An 11-character phone and a 6-character password give the
        // main style. A 10-character phone or a 5-character password gives the gray style.
        buttonLogin.setBackgroundResource(if (editPhone.length() == 11 && editPass.length() > 5) R.drawable.button_main_large_corner else R.drawable.button_gray_large_corner)
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        // Touches outside both fields and the login button hide the soft keyboard. The event is
        // still passed on, so normal touch handling is unchanged.
        if (!inRangeOfView(editPhone, e) && !inRangeOfView(editPass, e) && !inRangeOfView(buttonLogin, e)) WindowUtil.hideSoft(getActivity())
        return super.dispatchTouchEvent(e)
    }

    /**
     * 登录
     */
    private fun login() {
        // Rejects a phone shorter than 11 characters or a password shorter than 6, and moves focus
        // to the field that failed.
        if (editPhone.getString().length < 11) {
            toast("请输入11位手机号")
            editPhone.requestFocus()
            return
        }
        if (editPass.getString().length < 6) {
            toast("密码长度为6-16位")
            editPass.requestFocus()
            return
        }
        // The network check runs before the progress dialog is shown, so a failure here leaves no
        // dialog to cancel.
        if (!SysUtil.isNet(getActivity())) {
            Toast.makeText(getActivity(), "当前网络不可用，请检查您的网络设置", Toast.LENGTH_SHORT).show()
            return
        }
        // From here on, every failure branch cancels the dialog. On full success, toMain cancels
        // it.
        progress.show("登录中...")
        // The login request is sent only from the callback of updateAddress(true).
        updateAddress(true) {
            // A transport error and a response whose success flag is false both end the chain. The
            // first shows a fixed toast; the second shows the server's msg.
            httpPost("/system/user/login")
                .param("account", editPhone.getString())
                .param("password", editPass.getString())
                .param("opt", "login")
                .param("device_id", App.getDeviceId())
                .param("platform", "Phone")
                .error { progress.cancel(); toast("网络连接失败，请检查网络") }
                .okBean {
                    // Stores the phone and token in UserModel before loadUser runs, and leaves the
                    // dialog open for the next request.
                    if (it.success) {
                        UserModel.phone = editPhone.getString()
                        UserModel.token = it.getString("token")
                        loadUser()
                        return@okBean
                    }
                    progress.cancel()
                    toast(it.msg)
                }
        }
    }

    // Maps profile fields into UserModel. isEdj is true only when kdjUsing equals 1. The user id
    // is passed on to loadMenu but is stored in UserModel.id only in toMain, after alias
    // registration succeeds.
    fun loadUser() {
        httpPost("/system/user/getUserInfo").error { progress.cancel();toast("获取用户信息异常") }.okBean {
            if (it.success) {
                UserModel.name = it.getString("uName")
                UserModel.company = it.getString("institutionLabel")
                UserModel.companyId = it.getString("institution")
                UserModel.isEdj = it.getInt("kdjUsing") == 1
                loadMenu(it.getString("id"))
                return@okBean
            }
            progress.cancel()
            toast(it.msg)
        }
    }

    // Resets DisplayModel first so flags from an earlier login do not carry over. The code then
    // scans the top-level array for the node named "App功能按钮" and sets a flag for each child it
    // recognizes. Unknown child names are ignored. If no matching node exists, every flag keeps
    // its reset value and login still continues.
    private fun loadMenu(id: String) {
        httpPost("/system/user/getMenuInfo").error { progress.cancel();toast("获取菜单权限异常") }.okBean {
            if (it.success) {
                DisplayModel.reset()
                // The inner lambda parameter shadows the outer bean, so inside it bean refers to
                // each child node.
                it.array.forEach { bean ->
                    if (bean.optString("name") == "App功能按钮") {
                        bean.optArray("children").forEach { bean ->
                            when (bean.optString("name")) {
                                "App-进件管理" -> {
                                    DisplayModel.menuIncome = true
                                    // Sub-permissions come from which keys the child's auth object
                                    // contains, not from their values. For example, if auth has
                                    // the edit key but not the approve key, menuIncomeEdit becomes
                                    // true and menuIncomeApprove becomes false.
                                    val json = bean.optJson("auth")
                                    DisplayModel.menuIncomeEdit = json.has("进件-新增_编辑")
                                    DisplayModel.menuIncomeClose = json.has("进件-订单中止")
                                    DisplayModel.menuIncomeApprove = json.has("进件-进件审批")
                                    DisplayModel.menuIncomeInfo1 = json.has("进件-订单日志")
                                    DisplayModel.menuIncomeInfo2 = json.has("进件-客户信息")
                                    DisplayModel.menuIncomeInfo3 = json.has("进件-贷款信息")
                                    DisplayModel.menuIncomeInfo4 = json.has("进件-附件材料")
                                }
                                "App-垫资管理" -> {
                                    DisplayModel.menuFinance = true
                                    val json = bean.optJson("auth")
                                    DisplayModel.menuFinanceEdit = json.has("垫资进件-新增_编辑")
                                    DisplayModel.menuFinanceClose = json.has("垫资进件-订单中止")
                                    DisplayModel.menuFinanceApprove = json.has("垫资进件-垫资进件审批")
                                    DisplayModel.menuFinanceInfo1 = json.has("垫资进件-订单日志")
                                    DisplayModel.menuFinanceInfo2 = json.has("垫资进件-客户信息")
                                    DisplayModel.menuFinanceInfo3 = json.has("垫资进件-垫资信息")
                                    DisplayModel.menuFinanceInfo4 = json.has("垫资进件-附件材料")
                                    DisplayModel.menuFinanceSxf = json.has("垫资进件-签署")
                                    DisplayModel.menuFinanceRepayment = json.has("垫资进件-还款")
                                    DisplayModel.menuFinanceFundsDetail = json.has("垫资进件-融资详情")
                                    DisplayModel.menuFinanceRepaymentDetail = json.has("垫资进件-还款详情")
                                }
                                "App-限迁查询" -> DisplayModel.menuRestrict = true
                                "App-通知公告" -> DisplayModel.menuSystemNotice = true
                                "App-E分期征信" -> {
                                    DisplayModel.menuEpd = true
                                    DisplayModel.menuEpdEdit = bean.optJson("auth").has("E分期征信-新增_编辑")
                                }
                                "App-大数据" -> {
                                    DisplayModel.menuBigdata = true
                                    DisplayModel.menuBigdataAdd = bean.optJson("auth").has("大数据-新增")
                                }
                                "App-客户管理" -> {
                                    DisplayModel.menuCustomer = true
                                    DisplayModel.menuCustomerEdit = bean.optJson("auth").has("客户-编辑")
                                }
                                "App-放款管理" -> {
                                    DisplayModel.menuLoan = true
                                    val json = bean.optJson("auth")
                                    DisplayModel.menuLoanAdd = json.has("放款-新增")
                                    DisplayModel.menuLoanAudit = json.has("放款-审批")
                                }
                                "App-车辆评估" -> DisplayModel.menuKdj = true
                                "App-快速估值" -> DisplayModel.menuFast = true
                                "App-信用卡识别" -> DisplayModel.menuDiscern = true
                                "App-远程面签" -> DisplayModel.menuVideoSign = true
                                "App-家访" -> {
                                    DisplayModel.menuVisit = true
                                    DisplayModel.menuVisitEdit = bean.optJson("auth").has("家访-编辑")
                                }
                                "App-老系统征信" -> {
                                    DisplayModel.menuFound = true
                                    DisplayModel.menuFoundEdit = bean.optJson("auth").has("老系统征信-新增_编辑")
                                }
                                "App-备付金管理" -> {
                                    DisplayModel.menuWithdraw = true
                                    DisplayModel.menuWithdrawAuthApply = bean.optJson("auth").has("备付金管理-申请提现")
                                }
                                "App-电子签约" -> DisplayModel.menuIcbcSign = true
                                "App-征信新增" -> DisplayModel.menuCredit = true
                            }
                        }
                    }
                }
                // Called only after every child has been processed, so the permissions are
                // complete before MainActivity opens.
                initAlias(id)
                return@okBean
            }
            progress.cancel()
            toast(it.msg)
        }
    }

    /**
     * 初始化起别名
     */
    private fun initAlias(id: String) {
        // This local function is the only path to the main screen. It calls finish so Back does
        // not return to login, and applies the fade transition after starting the new activity.
        fun toMain() {
            loadRegions(true)
            UserModel.id = id
            progress.cancel()
            ToastUtil.show("登录成功")
            startActivity(Intent(getActivity(), MainActivity::class.java))
            finish()
            WindowUtil.transAlphaIn(getActivity())
        }
        // The callback's UI work is posted through runOnUiThread. A first failure waits 500 ms and
        // tries once more, so there are at most two attempts.
        UmManager.initAlias(id, object : UTrack.ICallBack {
            override fun onMessage(isSuccess: Boolean, message: String) {
                runOnUiThread {
                    if (isSuccess) {
                        toMain()
                        return@runOnUiThread
                    }
                    500L.delay {
                        UmManager.initAlias(id, object : UTrack.ICallBack {
                            override fun onMessage(isSuccess: Boolean, message: String) {
                                runOnUiThread {
                                    if (isSuccess) {
                                        toMain()
                                        return@runOnUiThread
                                    }
                                    // After the second failure the screen stays open and shows the
                                    // message, while the token and profile written by the earlier
                                    // steps remain in UserModel.
                                    progress.cancel()
                                    toast(message)
                                }
                            }
                        })
                    }
                }
            }
        })
    }

}
