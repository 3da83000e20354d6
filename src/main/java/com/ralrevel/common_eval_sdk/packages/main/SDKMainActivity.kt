/*
 * Home screen of the evaluation SDK. On create it may close at once when the launching intent
 * carries an "exit" flag. Otherwise it builds the layout, asks the config endpoint whether the
 * condition-evaluation tile may be used, wires the status tiles to list screens and prepares the
 * channel picker for new orders. Each onResume that is not exiting fetches the home info endpoint
 * and binds counts, the announcement, the tool section and an optional popup. canClickEval and
 * canClickEvalError are written by the config callback and read by the tile's click handler, so a
 * tap before the response arrives still finds both true.
 */
package com.ralrevel.common_eval_sdk.packages.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.privetor.retrofit.HttpUtil
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKWebActivity
import com.ralrevel.common_eval_sdk.component.dialog.CodeBean
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.model.AddConfig
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.model.main.HomeInfo
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.add.SDKAddActivity
import com.ralrevel.common_eval_sdk.packages.add.SDKAddLogic
import com.ralrevel.common_eval_sdk.packages.condition_eval.SDKConditionEvalActivity
import com.ralrevel.common_eval_sdk.packages.list.SDKLocalListActivity
import com.ralrevel.common_eval_sdk.packages.list.SDKNetListActivity
import com.ralrevel.common_eval_sdk.util.CustomTime
import com.ralrevel.common_eval_sdk.util.DialogBuilder
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.LogUtil
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.putString
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.setDelayClickListener
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.toast
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * SDK 主页
 * 参数说明
 * pageKey
 * pagekey_add 进入后直接打开新增查询
 */
class SDKMainActivity : RxAppCompatActivity() {

    /**
     * Preference key holding the id of the last popup marked as show-once; bindHomeInfo compares
     * the incoming dialogId against it.
     */
    private val DIALOG_KEY = "dialog_id"
    /**
     * Stays true until the first successful bind. While true, load failures open the retry dialog
     * and the popup is considered; afterwards, refreshes from onResume fail without a dialog.
     */
    private var isFirstLoad = true
    /**
     * Set when an intent with "exit" true arrives; onResume checks it so a finishing activity does
     * not start a network load.
     */
    private var exitIntent = false
    private var pageKey = ""//页面标识

    /**
     * Set to false only when the config reports sp_remain_order_count of 0, and nothing in this
     * class sets it back to true.
     */
    var canClickEval = true //是否可以点击服务/价格评估服务
    /**
     * False means the config request failed or its data could not be used; the click handler then
     * toasts canClickEvalErrorMsg instead of continuing.
     */
    var canClickEvalError = true //是否可以点击接口是否出错
    var canClickEvalErrorMsg = "网络出错"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returning before setContentView means an exit launch never builds the UI; onResume still
        // runs but stops on the exitIntent flag.
        if (exitIntent(intent)) return
        setContentView(R.layout.common_eval_sdk_activity_main)
        // pageKey must be read before initAdd, which checks it to open the channel picker
        // automatically.
        this.pageKey = intent.getStringExtra("pageKey") ?: ""
        initToolBar("车辆评估")
        isFirstLoad = true
        initEval()
        initEvent()
        SDKAddLogic.loadCityBrandData(this)
        initAdd()
        // Device time fills the date labels until bindHomeInfo replaces them with the server
        // timestamp.
        val time = CustomTime()
        findViewById<TextView>(R.id.tv_date).text = time.formatStaticMD_CN()
        findViewById<TextView>(R.id.tv_week).text = time.getWeekString()
    }

    /**
     * 获取配置，检查剩余订单上传次数
     */
    private fun initEval() {
        safe {
            HttpUtil.Builder("/liyu-sdk/config")
                .target(KDJHttpTarget)
                .params("eval_channel", "1")
                .failure { _, message, _ ->
                    toast(this, message)
                    // A failed request disables the tile and keeps the failure message for later
                    // taps.
                    canClickEvalError = false
                    canClickEvalErrorMsg = message
                }
                .success {
                    val baseModel = BaseModel(it)
                    //没有报错
                    if (baseModel.isSuccess(this@SDKMainActivity, false)) {
                        //转成json
                        val jsonObject = JsonUtil.toJSONObject(baseModel.data)
                        //不是空的
                        if (jsonObject != null) {
                            val addConfig = AddConfig(jsonObject)
                            //可上传次数为0，不能点击价格评估
                            if (addConfig.sp_remain_order_count == 0) {
                                canClickEval = false
                            }
                        } else {
                            canClickEvalError = false
                            canClickEvalErrorMsg = "数据解析出错"
                            toast(this@SDKMainActivity, canClickEvalErrorMsg)
                        }
                    } else {
                        canClickEvalError = false
                        canClickEvalErrorMsg = "获取配置信息失败"
                        toast(this@SDKMainActivity, canClickEvalErrorMsg)
                    }
                }
                .get()
        }
    }

    /**
     * 是否强制退出
     */
    private fun exitIntent(intent: Intent): Boolean {
        // The flag is read from the intent passed in, so onNewIntent can also close an instance
        // already on the stack.
        if (intent.getBooleanExtra("exit", false)) {
            this.exitIntent = true
            finish()
            return true
        }
        return false
    }

    /**
     * The new intent is not stored with setIntent, so getIntent keeps returning the original
     * launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        exitIntent(intent)
        super.onNewIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        if (exitIntent) return
        loadMainData()
    }

    /**
     * 初始化界面
     */
    private fun initEvent() {
        //草稿箱
        findViewById<FrameLayout>(R.id.fl_drafts).setOnClickListener {
            // Drafts and uploading open the local list with status 0 and 11; the other four tiles
            // open the network list with 1, -1, -2 and 3, and the list screens interpret these
            // values.
            startActivity(Intent(this, SDKLocalListActivity::class.java).putExtra("status", 0))
        }
        //上传中
        findViewById<FrameLayout>(R.id.fl_upload).setOnClickListener {
            startActivity(Intent(this, SDKLocalListActivity::class.java).putExtra("status", 11))
        }
        //待评估
        findViewById<FrameLayout>(R.id.fl_eval).setOnClickListener {
            startActivity(Intent(this, SDKNetListActivity::class.java).putExtra("status", 1))
        }
        //拒绝
        findViewById<FrameLayout>(R.id.fl_refuse).setOnClickListener {
            startActivity(Intent(this, SDKNetListActivity::class.java).putExtra("status", -1))
        }
        //驳回
        findViewById<FrameLayout>(R.id.fl_reject).setOnClickListener {
            startActivity(Intent(this, SDKNetListActivity::class.java).putExtra("status", -2))
        }
        //已完成
        findViewById<FrameLayout>(R.id.fl_complete).setOnClickListener {
            startActivity(Intent(this, SDKNetListActivity::class.java).putExtra("status", 3))
        }
        //工具板块
        val llTools = this.findViewById<LinearLayout>(R.id.layout_tools)
        // The section stays hidden until bindHomeInfo shows it when vehicleEval equals 1.
        llTools.setVisible(false)//默认隐藏
        findViewById<FrameLayout>(R.id.fl_condition_eval).setDelayClickListener {
            //接口报错
            if (!canClickEvalError) {
                toast(this@SDKMainActivity, canClickEvalErrorMsg)
                return@setDelayClickListener
            }
            //次数用完
            if (!canClickEval) {
                safe {
                    DialogBuilder.newBuilder(this)
                        .title("提示")
                        .message("剩余订单上传次数不足，请充值后继续使用")
                        .sureText("确认")
                        .showCancelButton(false)
                        .builder()
                        .show()
                }
                return@setDelayClickListener
            }
            // The evaluation screen starts only from the callback given to testLocationEnable.
            PublicLogic.testLocationEnable(this) {
                startActivity(Intent(this, SDKConditionEvalActivity::class.java))
            }
        }
    }

    //渠道列表
    private fun initAdd() {
        // The channel list is built once at create time from Constants.accessToken; if the token
        // or its evalChannels is null, the picker opens with an empty list.
        val list = ArrayList<CodeBean>()
        Constants.accessToken?.evalChannels?.let {
            for (channel in it) {
                list.add(CodeBean(channel.channelId.toString(), channel.channelName))
            }
        }
        // A single dialog instance is reused for every click on the add tile.
        val dialog = SelectSingleDialog(this, list).setTitle("选择评估渠道")
        findViewById<FrameLayout>(R.id.fl_add_order).setOnClickListener {
            PublicLogic.testLocationEnable(this) {
                // The picked item's code is the channelId as a string and its name is channelName;
                // both are passed as extras to the add screen.
                dialog.show { _, item ->
                    startActivity(
                        Intent(this, SDKAddActivity::class.java)
                            .putExtra("eval_channel_id", item.code)
                            .putExtra("eval_channel_name", item.name)
                    )
                }
            }
        }
        //处理固定进入新增
        if (pageKey == "pagekey_add") {
            // performClick runs the listener above, including its location check, right after it
            // is attached during onCreate.
            findViewById<FrameLayout>(R.id.fl_add_order).performClick()
        }
    }

    /**
     * 加载主页信息
     */
    private fun loadMainData() {
        // An exception thrown from this block finishes the activity and logs a message.
        try {
            HttpUtil.Builder("/liyu-sdk/info")
                .target(KDJHttpTarget)
                .failure { _, message, t ->
                    if (isFirstLoad) this.showMsg(message)
                    // A failure opens the retry dialog only on the first load, but its stack trace
                    // is printed every time.
                    t.printStackTrace()
                }
                .success {
                    val baseModel = BaseModel(it)
                    if (baseModel.isSuccess(this@SDKMainActivity, false)) {
                        val homeInfo = JsonUtil.fromJson(baseModel.data, HomeInfo::class.java)
                        if (homeInfo != null) {
                            bindHomeInfo(homeInfo)
                            // isFirstLoad is cleared only after bindHomeInfo returns, so the popup
                            // branch inside it still sees true on the first success.
                            this.isFirstLoad = false
                        } else {
                            if (this.isFirstLoad) this.showMsg("数据解析错误")
                        }
                    } else {
                        // The server's own msg is shown when the response is not a success.
                        if (this.isFirstLoad) this.showMsg(baseModel.msg)
                    }
                }
                .get()
        } catch (ex: Exception) {
            finish()
            LogUtil.d("runtime", "loadMainData error()")
        }
    }

    /**
     * 首页数据绑定
     */
    @SuppressLint("SetTextI18n")
    private fun bindHomeInfo(info: HomeInfo) {
        // A present timestamp overwrites Constants.serverTime; otherwise the value already stored
        // there is used.
        info.timestamp?.let {
            Constants.serverTime = it
        }
        val time = CustomTime(Constants.serverTime)
        findViewById<TextView>(R.id.tv_date).text = time.formatStaticMD_CN()
        findViewById<TextView>(R.id.tv_week).text = time.getWeekString()
        findViewById<TextView>(R.id.tv_notice).text = info.announcement
        findViewById<ImageView>(R.id.iv_notice).setVisible(notNull(info.announcement))
        // Each badge shows only for a count above 0; for example, newPendingAuditCount 0 hides the
        // badge, though its text is still set to "0".
        findViewById<TextView>(R.id.tv_pending_count).setVisible(info.newPendingAuditCount > 0)
        findViewById<TextView>(R.id.tv_pending_count).text = info.newPendingAuditCount.toString()
        findViewById<TextView>(R.id.tv_reject_count).setVisible(info.newRejectCount > 0)
        findViewById<TextView>(R.id.tv_reject_count).text = info.newRejectCount.toString()
        findViewById<TextView>(R.id.tv_eval_count).setVisible(info.newEvalCount > 0)
        findViewById<TextView>(R.id.tv_eval_count).text = info.newEvalCount.toString()
        findViewById<TextView>(R.id.tv_denied_count).setVisible(info.newDeniedCount > 0)
        findViewById<TextView>(R.id.tv_denied_count).text = info.newDeniedCount.toString()
        //工具开关
        val llTools = this.findViewById<LinearLayout>(R.id.layout_tools)
        llTools.setVisible(info.vehicleEval == 1)
        //处理弹窗
        if (isFirstLoad) {
            info.popup?.let {
                // The popup appears only on the first load and only when its dialogId differs from
                // the stored one; a stored "a" and an incoming "a" skip it.
                if (getString(DIALOG_KEY) != it.dialogId) /*对比ID，不同才弹*/ {
                    val builder = DialogBuilder.newBuilder(this)
                        .title(it.title)
                        .message(it.content)
                        .sureText(it.actionName)
                        .onSureClickListener(View.OnClickListener { _ ->
                            when (it.clickAction) {
                                // clickAction 1 closes the home screen and 3 opens the popup's url
                                // in the web activity; other values take no action in this
                                // listener.
                                1 -> {
                                    finish()
                                }
                                3 -> {
                                    startActivity(
                                        Intent(this, SDKWebActivity::class.java)
                                            .putExtra("url", it.url)
                                            .putExtra("name", it.title)
                                    )
                                }
                            }
                        })
                    // popupType 2 has no cancel button, so the sure button is its only choice;
                    // every other type also gets a cancel button.
                    if (it.popupType != 2) {
                        builder.cancelText("取消")
                    } else {
                        builder.showCancelButton(false)
                    }
                    // Only type 1 stores its id, so popups of other types can appear again on the
                    // first load of each new instance.
                    if (it.popupType == 1) {
                        putString(this, DIALOG_KEY, it.dialogId)
                    }
                    builder.builder().show()
                }
            }
        }
    }

    /**
     * 加载失败弹框
     */
    @SuppressLint("SetTextI18n")
    private fun showMsg(msg: String) {
        // Retry calls loadMainData again while isFirstLoad is still true, so a repeated failure
        // reopens this dialog; cancel finishes the activity.
        DialogBuilder.newBuilder(this)
            .title("获取首页信息失败")
            .message(msg)
            .cancelText("退出")
            .sureText("重试")
            .onCancelClickListener {
                finish()
            }
            .onSureClickListener {
                loadMainData()
            }
            .builder()
            .show()
    }
}
