/*
 * Runs a form screen that collects an order's basic vehicle details before moving on to the photo
 * step. The order either comes back from OrderDb by id or starts new from intent extras. onCreate
 * fills the fields from that order, then waits for a configuration callback that reveals the form,
 * wires the field listeners, starts a countdown and runs a first validation. Each listener writes
 * into the shared orderBean and calls testComplete, which recolors the submit button. onAdd reruns
 * the same checks with toasts before handing off to the location check. addConfig is set only in
 * that callback, so initView, initTimer and testComplete depend on it having arrived.
 */
package com.ralrevel.common_eval_sdk.packages.add

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.SDKBaseActivity
import com.ralrevel.common_eval_sdk.component.dialog.CodeBean
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleDialog
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.help.CheckVinHelp
import com.ralrevel.common_eval_sdk.help.FormSelectHelp
import com.ralrevel.common_eval_sdk.model.AddConfig
import com.ralrevel.common_eval_sdk.model.OrderBean
import com.ralrevel.common_eval_sdk.model.OrderDb
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.take_pic.TakePicActivity
import com.ralrevel.common_eval_sdk.util.AsyncTimer
import com.ralrevel.common_eval_sdk.util.getDouble
import com.ralrevel.common_eval_sdk.util.getInt
import com.ralrevel.common_eval_sdk.util.getNot0
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.isNull
import com.ralrevel.common_eval_sdk.util.notNull
import com.ralrevel.common_eval_sdk.util.setDelayClickListener
import com.ralrevel.common_eval_sdk.util.setVisible
import com.ralrevel.common_eval_sdk.util.timer
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView
import com.ralrevel.keyboards.CommonKeyBoard
import com.ralrevel.keyboards.constants.KeyBoardConstants
import kotlinx.android.synthetic.main.common_eval_sdk_activity_add.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 添加页面
 */
class SDKAddActivity : SDKBaseActivity() {
    /**
     * Shown while the configuration loads and dismissed first thing in its callback.
     */
    lateinit var loading: LoadingDialog
    /**
     * The order being edited, shared by every listener; initData assigns it before initView or
     * testComplete read it.
     */
    lateinit var orderBean: OrderBean
    /**
     * Assigned only inside the loadConfig callback; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var addConfig: AddConfig
    /**
     * Remaining draft time in seconds, counted down by the timer started in initTimer.
     */
    private var expires: Long = 0L
    /**
     * Attached to the VIN, engine and plate text views; the color and service selectors hide it
     * through hideKeyboardListener.
     */
    private var commonKeyBoard: CommonKeyBoard? = null
    /**
     * Kept so initTimer and onDestroy can stop the running countdown before replacing or dropping
     * it.
     */
    private var timer: AsyncTimer? = null

    /**
     * Read from the "from_preview" extra; it relabels the submit button and hides the car type
     * field.
     */
    internal var isPreview = false

    //城市品牌型号数据是否加载完成
    internal var isDataOk = false

    /**
     * initData runs before the config request so orderBean already holds the restored or new order
     * when the callback calls initView. The city and brand data load independently and only set
     * isDataOk.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_add)
        isPreview = intent.getBooleanExtra("from_preview", false)
        initToolBar("填写基本信息")
        // The form stays hidden until the configuration arrives and initView shows it.
        setVisible(layoutContent, false)
        loading = LoadingDialog(this)
        commonKeyBoard = CommonKeyBoard(this).apply {
            addAttach(
                form_vin.textView to KeyBoardConstants.VIN,
                form_engine.textView to KeyBoardConstants.ENGINE,
                form_plate.textView to KeyBoardConstants.PLATE
            )
        }
        initData()
        loading.show()
        // Inside the callback the steps run in order: store the config, build the form, start the
        // countdown, request location if need_location is 1, then validate once so the button
        // color matches any restored draft.
        SDKAddLogic.loadConfig(this) {
            loading.dismiss()
            addConfig = it
            initView()
            initTimer()
            SDKAddLogic.location(addConfig.need_location == 1, this)
            testComplete()
        }
        SDKAddLogic.loadCityBrandData(this) {
            isDataOk = true
        }
    }

    private fun initData() {
        if (isPreview) {
            button_add.text = "完成"
        }
        // With an "order_id" extra the stored order is reloaded and every field is filled from it;
        // otherwise a new order is seeded from constants and the channel extras.
        if (intent.hasExtra("order_id")) {
            val orderId = intent.getStringExtra("order_id")
            // An id with no stored row falls back to an empty OrderBean.
            orderBean = OrderDb.selectOne(orderId) ?: OrderBean()
            // out_time and serverTime are in milliseconds; for example, out_time 90_000 ms after
            // serverTime gives expires = 90 seconds.
            expires = (orderBean.out_time!! - Constants.serverTime) / 1000
            form_channel.setText(orderBean.eval_channel_name)
            // Car type 1 and 2 map to their labels; any other value leaves the field blank.
            form_car_type.setText(
                when (orderBean.car_type) {
                    1 -> "乘用车"
                    2 -> "轻型商用车"
                    else -> ""
                }
            )
            form_car.setText(orderBean.series_name)
            form_city.setText(orderBean.city_name)
            form_price.setText(getNot0(getString(orderBean.presell_price)))
            form_months.setText(getNot0(getString(orderBean.residual_months)))
            form_vin.setText(orderBean.vin)
            form_mile.setText(getNot0(getString(orderBean.mile_age)))
            toggle_urgent.isChecked = orderBean.is_urgent == 1
            form_reg_date.setText(orderBean.reg_date)
            form_market_date.setText(orderBean.market_date)
            form_engine.setText(orderBean.engine_num)
            form_color.setText(orderBean.color)
            form_transfer_count.setText(getString(orderBean.transfer_count))
            form_plate.setText(orderBean.plat_num)
            form_from_service.setText(orderBean.service_name)
        } else {
            orderBean = OrderBean().apply {
                this.system_id = Constants.systemId
                this.eval_channel_id = intent.getStringExtra("eval_channel_id")
                this.eval_channel_name = intent.getStringExtra("eval_channel_name")
                this.user_id = Constants.userName
            }
        }
    }

    /**
     * Builds the form from addConfig. Fields are shown or hidden by config flags, and each
     * editable field gets a listener that updates orderBean and revalidates.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        setVisible(layoutContent, true)
        form_channel.setText(orderBean.eval_channel_name)
        val carTypeDialog = SelectSingleDialog(
            this, listOf(
                CodeBean("1", "乘用车"),
                CodeBean("2", "轻型商用车")
            )
        )
        // Unless the config car_type is 3, the config value is forced onto the order and the
        // selector is hidden, so the user only picks a type when it is 3.
        if (addConfig.car_type != 3) {
            setVisible(form_car_type, false)
            orderBean.car_type = addConfig.car_type
        }
        if (isPreview) {
            setVisible(form_car_type, false)
        }
        // Set after the possible override, so the label shows the forced type.
        form_car_type.setText(
            when (orderBean.car_type) {
                1 -> "乘用车"
                2 -> "轻型商用车"
                else -> ""
            }
        )
        form_car_type.setOnClickListener(CarTypeClick(this, CarTypeSelectAction(this, carTypeDialog)))
        // enableModel also decides whether testComplete requires model_name or series_name.
        if (addConfig.enableModel) {
            form_car.title = "具体车型"
            form_car.setText(orderBean.model_name)
        } else {
            form_car.title = "品牌车系"
        }
        form_car.setOnClickListener(CarSelectClick(this))
        form_city.setOnClickListener(CityClick(this))
        setVisible(form_mile, addConfig.app_show_mile_input == 1)
        // Input is split on "." to limit it to 2 integer and 2 decimal digits. For example, "123"
        // or "12.345" is rejected: the text is reset to the last accepted mile_age, the cursor
        // moves to the end, and the listener returns before storing. "12.5" is accepted and stored
        // as 12.5.
        form_mile.addTextAfterListener {
            val parts = it.split(".")
            if ((parts[0].length > 2 || parts.size > 1 && parts[1].length > 2)) {
                findViewById<CommonEvalSdkFormView>(R.id.form_mile).setText(
                    getString(orderBean.mile_age)
                )
                findViewById<CommonEvalSdkFormView>(R.id.form_mile).setSelection(
                    getString(findViewById<CommonEvalSdkFormView>(R.id.form_mile).text).length
                )
                if (parts[0].length > 2) {
                    toast("里程整数部分不能多于2位")
                }else{
                    toast("里程小数部分不能多于2位")
                }
                return@addTextAfterListener
            }
            orderBean.mile_age = getDouble(it)
            testComplete()
        }
        setVisible(form_price, addConfig.app_show_presell_price == 1)
        // Same scheme as mileage but with up to 3 integer digits; for example, "1234" reverts to
        // the previous presell_price.
        form_price.addTextAfterListener {
            val parts=it.split(".")
            if ((parts[0].length > 3 || parts.size > 1 && parts[1].length > 2)) {
                findViewById<CommonEvalSdkFormView>(R.id.form_price).setText(
                    getString(orderBean.presell_price)
                )
                findViewById<CommonEvalSdkFormView>(R.id.form_price).setSelection(
                    getString(findViewById<CommonEvalSdkFormView>(R.id.form_price).text).length
                )
                if (parts[0].length > 3) {
                    toast("价格整数部分不能多于3位")
                }else{
                    toast("价格小数部分不能多于2位")
                }
                return@addTextAfterListener
            }
            orderBean.presell_price = getDouble(it)
            testComplete()
        }
        setVisible(form_months, addConfig.need_residual_price == 1)
        // No length limit here; testComplete rejects values above 36.
        form_months.addTextAfterListener {
            orderBean.residual_months = getInt(it)
            testComplete()
        }
        toggle_urgent.setOnCheckedChangeListener { _, isChecked ->
            orderBean.is_urgent = if (isChecked) 1 else 0
            testComplete()
        }
        setVisible(layout_vin, addConfig.use_vin == 1)
        // The trimmed VIN is stored on every change, but checkVin runs only once it reaches
        // exactly 17 characters, the length testComplete demands.
        form_vin.addTextAfterListener {
            val vin = it.trim()
            orderBean.vin = vin
            if (vin.length == 17) {
                CheckVinHelp.checkVin(vin, form_vin.textView as? EditText)
            }
            testComplete()
        }
        scan_vin.setDelayClickListener(action = ScanVinClick(this))
        initFormItem(
            form_reg_date,
            addConfig.enableRegDate,
            addConfig.requireRegDate,
            listener = FirstRegDateClick(this)
        )
        initFormItem(
            form_market_date,
            addConfig.enableMarketDate,
            addConfig.requireMarketDate,
            listener = MarketDateClick(this)
        )
        initFormItem(
            form_engine,
            addConfig.enableEngineNum,
            addConfig.requireEngineNum,
            onTextChanged = {
                orderBean.engine_num = it
                testComplete()
            }
        )
        // Shared by the color and service selectors so the custom keyboard closes when a selection
        // opens.
        val hideKeyboardListener: (View) -> Unit = {
            commonKeyBoard?.hideKeyboard()
        }
        // The selection handler is wired only when color is enabled; the later initFormItem call
        // for the same form only sets visibility and the optional-title suffix.
        if (addConfig.enableColor) {
            FormSelectHelp.initColorForm(
                this,
                form_color,
                hideKeyboardListener
            ) {
                orderBean.color = it.code
                testComplete()
            }
        }
        initFormItem(
            form_color,
            addConfig.enableColor,
            addConfig.requireColor
        )
        // toIntOrNull turns empty or non-numeric text into null, which testComplete treats as
        // missing.
        initFormItem(
            form_transfer_count,
            addConfig.enableTransferCount,
            addConfig.requireTransferCount,
            onTextChanged = {
                orderBean.transfer_count = it.toIntOrNull()
                testComplete()
            }
        )
        initFormItem(
            form_plate,
            addConfig.enablePlatNum,
            addConfig.requirePlatNum,
            onTextChanged = {
                orderBean.plat_num = it
                testComplete()
            }
        )
        if (addConfig.enableFromService) {
            FormSelectHelp.initServiceForm(
                this,
                form_from_service,
                hideKeyboardListener
            ) {
                orderBean.service_key = it.code
                orderBean.service_name = it.name
                testComplete()
            }
        }
        initFormItem(
            form_from_service,
            addConfig.enableFromService,
            addConfig.requireFromService
        )
    }

    /**
     * 初始化表单item
     */
    private fun initFormItem(
        form: CommonEvalSdkFormView,
        enable: Boolean,
        require: Boolean,
        listener: ((View) -> Unit)? = null,
        onTextChanged: ((String) -> Unit)? = null
    ) {
        setVisible(form, enable)
        if (!require) {
            // Fields that are not required get "（选填）" appended to their current title.
            form.title = "${form.title}（选填）"
        }
        listener?.let { form.setOnClickListener(it) }
        onTextChanged?.let { form.addTextAfterListener(it) }
    }

    /**
     * 启动计时 订单无剩余时间时使用配置的草稿有效期
     */
    internal fun initTimer() {
        // Stopping any previous timer first means a repeated call never leaves two countdowns
        // decrementing expires.
        timer?.stop()
        if (expires <= 0) {
            // order_draft_expire_time is converted from milliseconds to seconds. The timer row is
            // hidden when neither source gives a positive value.
            expires = addConfig.order_draft_expire_time / 1000
        }
        setVisible(layout_time, expires > 0)
        timer = timer(0L, 1000L, expires) {
            --expires
            // Formats seconds as hours:minutes:seconds; for example, 3724 gives 3724/3600 = 1,
            // 3724/60 % 60 = 2, 3724 % 60 = 4, so "01:02:04".
            text_time.text = String.format(
                "%02d:%02d:%02d", expires / 3600
                , expires / 60 % 60
                , expires % 60
            )
            // At zero the text turns red.
            if (expires == 0L) {
                text_time.setTextColor(Color.RED)
            }
        }
    }

    override fun onDestroy() {
        // Stops the countdown so its callback no longer touches this activity's views after
        // destruction.
        timer?.stop()
        timer = null
        super.onDestroy()
    }

    /**
     * 验证是否完成
     * isToast:true 提交时提示未完成项
     */
    internal fun testComplete(isToast: Boolean = false): Boolean {
        setButtonEnable(false)
        if (addConfig.need_location == 1) {
            if (orderBean.addr.isNull()) {
                if (isToast) toast("您尚未定位")
                setButtonEnable(false)
                return false
            }
        }
        if (addConfig.use_vin == 1) {
            // The VIN must be exactly 17 characters; null or any other length fails.
            if (orderBean.vin == null || orderBean.vin!!.length != 17) {
                if (isToast) toast("请输入17位VIN码")
                setButtonEnable(false)
                return false
            }
        }
        if (addConfig.enableModel) {
            if (orderBean.model_name.isNull()) {
                if (isToast) toast("请选择车型")
                return false
            }
        } else {
            if (orderBean.series_name.isNull()) {
                if (isToast) toast("请选择品牌车系")
                setButtonEnable(false)
                return false
            }
        }
        if (orderBean.city_name.isNull()) {
            if (isToast) toast("请选择所在地区")
            setButtonEnable(false)
            return false
        }
        // A null residual_months passes; only values above 36 fail.
        if (null != orderBean.residual_months && orderBean.residual_months!! > 36) {
            if (isToast) toast("残值月数不能大于36")
            setButtonEnable(false)
            return false
        }
        // Mileage is checked from the form text rather than orderBean, so rejected input that was
        // reverted still counts as whatever text remains.
        if (addConfig.app_show_mile_input == 1 && getString(form_mile).isNull()) {
            if (isToast) toast("请输入表显里程")
            setButtonEnable(false)
            return false
        }

        if (addConfig.requireRegDate) {
            if (orderBean.reg_date.isNull()) {
                if (isToast) toast("请选择首次上牌时间")
                return false
            }
        }
        if (addConfig.requireMarketDate) {
            if (orderBean.market_date.isNull()) {
                if (isToast) toast("请选择出厂日期")
                return false
            }
        }
        // The date order is checked only when both date fields are enabled and both values are
        // set. A parse failure in compareDate also fails this check.
        if (addConfig.enableRegDate && addConfig.enableMarketDate) {
            if (orderBean.reg_date.notNull() && orderBean.market_date.notNull() && !compareDate()) {
                if (isToast) toast("首次上牌日期必须大于出厂日期")
                return false
            }
        }
        if (addConfig.requireEngineNum) {
            if (orderBean.engine_num.isNull()) {
                if (isToast) toast("请输入发动机号")
                return false
            }
        }
        if (addConfig.requireColor) {
            if (orderBean.color.isNull()) {
                if (isToast) toast("请选择车身颜色")
                return false
            }
        }
        if (addConfig.requireTransferCount) {
            // A null count becomes -1 and fails, while 0 passes, so "no transfers" is an accepted
            // answer.
            if ((orderBean.transfer_count ?: -1) <= -1) {
                if (isToast) toast("请输入过户次数")
                return false
            }
        }
        if (addConfig.requirePlatNum) {
            if (orderBean.plat_num.isNull()) {
                if (isToast) toast("请输入车牌号")
                return false
            }
        }
        if (addConfig.requireFromService) {
            if (orderBean.service_key.isNull()) {
                if (isToast) toast("请选择使用性质")
                return false
            }
        }
        setButtonEnable(true)
        return true
    }


    /**
     * 比较时间
     */
    @SuppressLint("SimpleDateFormat")
    private fun compareDate(): Boolean {
        // Compares at year-month resolution; for example, market "2020-05" and registration
        // "2020-05" are equal and pass, while registration "2020-04" fails. Unparsable text logs
        // the exception and returns false.
        val sdf = SimpleDateFormat("yyyy-MM")
        var marketDate: Date
        var regDate: Date
        try {
            marketDate = sdf.parse(orderBean.market_date)
            regDate = sdf.parse(orderBean.reg_date)
            return marketDate.time <= regDate.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * 设置按钮可用状态
     */
    private fun setButtonEnable(isEnable: Boolean) {
        // Changes only the background drawable; the view's enabled state is left as it is.
        button_add.setBackgroundResource(if (isEnable) R.drawable.common_eval_sdk_selector_bt_blue_bg else R.drawable.common_eval_sdk_selector_bt_gray_bg)
    }

    /**
     * 检查表单 （点击开启评估按钮）
     */
    fun onAdd(view: View) {
        // Revalidates with toasts and continues to the location check only when every rule passes.
        if (testComplete(true)) {
            PublicLogic.testLocationEnable(this, SDKAddActivityOnAddRequest(this))
        }
    }

    /**
     * 跳转拍照页面
     */
    internal fun toOrderComplete(orderId: String) {
        // Opens the photo screen for the given order id, passed as the "order_id" extra.
        startActivity(Intent(this, TakePicActivity::class.java).putExtra("order_id", orderId))
    }
}
