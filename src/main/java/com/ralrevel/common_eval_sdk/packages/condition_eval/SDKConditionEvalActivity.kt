/*
 * Collects a vehicle's VIN, model, city, first registration month, mileage, optional details and a
 * licence photo, then posts them as a valuation report request. Each required field's edit or
 * picker result calls testComplete, which only recolours the submit button; onSubmit runs it again
 * with toasts before anything is sent. Submitting is a fixed chain of location lookup,
 * single-photo upload and report POST, and the shared loading dialog stays up across all three
 * until a failure or the final response. Model lists are fetched per VIN and cached in vinMap, and
 * the colour and use-type pickers are built from a stored dictionary that is refreshed from the
 * server.
 */
package com.ralrevel.common_eval_sdk.packages.condition_eval

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.baidu.location.Address
import com.privetor.customcamera.CarPhotoInfo
import com.privetor.customcamera.activity.CameraActivity
import com.privetor.retrofit.HttpUtil
import com.ralrevel.baidulocation.LocationCallBack
import com.ralrevel.baidulocation.LocationUtil
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.component.dialog.CodeBean
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.component.dialog.PickerTimeDialog
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleDialog
import com.ralrevel.common_eval_sdk.component.dialog.SelectSingleGridDialog
import com.ralrevel.common_eval_sdk.component.dialog.VinModelsDialog
import com.ralrevel.common_eval_sdk.component.keyboard.VinKeyboard
import com.ralrevel.common_eval_sdk.component.select_city.SelectCityActivity
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.core.KDJHttpTarget
import com.ralrevel.common_eval_sdk.help.CheckVinHelp
import com.ralrevel.common_eval_sdk.model.BaseModel
import com.ralrevel.common_eval_sdk.packages.PublicLogic
import com.ralrevel.common_eval_sdk.packages.condition_eval.history.SDKConditionHistoryActivity
import com.ralrevel.common_eval_sdk.packages.upload.uploader.IUploadStrategy
import com.ralrevel.common_eval_sdk.packages.upload.uploader.UploadItem
import com.ralrevel.common_eval_sdk.packages.upload.uploader.strategy.QiniuOnlyOneStrategy
import com.ralrevel.common_eval_sdk.util.CustomTime
import com.ralrevel.common_eval_sdk.util.JsonUtil
import com.ralrevel.common_eval_sdk.util.PermissionUtil
import com.ralrevel.common_eval_sdk.util.ResultUtil
import com.ralrevel.common_eval_sdk.util.WindowUtil
import com.ralrevel.common_eval_sdk.util.getString
import com.ralrevel.common_eval_sdk.util.getStringNull
import com.ralrevel.common_eval_sdk.util.getTagStringNull
import com.ralrevel.common_eval_sdk.util.getDouble
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.forEach
import com.ralrevel.common_eval_sdk.util.param
import com.ralrevel.common_eval_sdk.util.putString
import com.ralrevel.common_eval_sdk.util.safe
import com.ralrevel.common_eval_sdk.util.setDelayClickListener
import com.ralrevel.common_eval_sdk.util.toast
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView
import com.ralrevel.vinocr.ScanVinActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.common_eval_sdk_activity_sdkcondition_eval.*
import org.json.JSONArray
import java.io.File

class SDKConditionEvalActivity : RxAppCompatActivity() {
    /**
     * Shared by every request on this screen; it must be assigned in init before initSelect runs,
     * because initSelect shows it.
     */
    private lateinit var loading: LoadingDialog

    /**
     * Local path of the last captured licence photo; while it is empty testComplete fails, and
     * uploadPic reads it as the file to send.
     */
    private var picPath = ""
    private var remoteUrl = ""

    /**
     * Set together with form_car when a model is picked and sent next to it; they keep the
     * previous pick until a new model is chosen.
     */
    private var brand_name: String? = null
    private var series_name: String? = null
    /**
     * Lazy, so filesDir is read only on the first photo request, once the activity has a context;
     * the same instance is reused for every later capture.
     */
    val info by lazy {
        CarPhotoInfo().apply {
            comments = "行驶证"
            id = "1"
            guide_image = "http://img.photo-cdn.example/app/new_drive_license_guide.png"
            // Captured photos are saved under a subdirectory of the app's private files directory.
            save_dir = File(filesDir, "vehicle_condition").absolutePath
            simple_img =
                "http://sample.photo-cdn.example/img_sample/v5/sample/1行驶证@3x.png"
            allow_local = true
            can_modified = true
            optional = false
            simple_text = "① 打开《机动车行驶证》，水平放置桌面，主页与副页需展示车辆基本信息内容；" +
                    "② 垂直拍摄证件主页和副页，信息文字清晰可见，注意避免反光；" +
                    "③ 行驶证副页需拍摄有条形码一页；"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any synthetic view access, such as tv_right below and everything in
        // init.
        setContentView(R.layout.common_eval_sdk_activity_sdkcondition_eval)
        initToolBar("车况估值")

        tv_right.text = "估值历史"
        init()
    }

    fun init() {
        // A failed keyboard setup here does not stop the rest of init.
        safe {
            VinKeyboard(this, form_vin.textView)
        }
        // Created before the initSelect calls further down, which show it while their dictionary
        // requests run.
        loading = LoadingDialog(this)

        tv_right.setOnClickListener {
            WindowUtil.hideSoft(this)
            startActivity(Intent(this, SDKConditionHistoryActivity::class.java))
        }

        scan_vin.setDelayClickListener {
            WindowUtil.hideSoft(this)
            PermissionUtil.with(this)
                .permission(CAMERA)
                .force("拍摄")
                .granted {
                    ResultUtil.with(this, ScanVinActivity::class.java)
                        .result {
                            // The scanner returns the VIN in the "text" extra; getStringExtra
                            // gives null when that extra is missing.
                            val str = it.getStringExtra("text")
                            form_vin.text = str
                        }
                        .start()
                }
                .request()
        }

        form_vin.addTextAfterListener {
            // Only a full 17-character VIN triggers validation and the model lookup, while the
            // completeness check runs on every edit, so the button turns grey again as soon as the
            // VIN is shortened.
            if (it.length == 17) {
                // The EditText cast gives null when the view is not an EditText; the value
                // CheckVinHelp passes to its callback is what loadVinModels fetches models for.
                CheckVinHelp.checkVin(it, form_vin.textView as? EditText) {
                    loadVinModels(it)
                }
            }
            testComplete()
        }

        form_car.setOnClickListener {
            WindowUtil.hideSoft(this)
            // Manual route to the model list, using the same 17-character rule as the VIN
            // listener; a VIN already looked up is served from vinMap.
            if (form_vin.getString().length == 17) {
                loadVinModels(form_vin.getString())
            } else {
                toast("请输入或扫描17位VIN码")
            }
        }

        form_city.setOnClickListener {
            WindowUtil.hideSoft(this)
            ResultUtil.with(this, SelectCityActivity::class.java)
                .result {
                    form_city.text = it.getStringExtra("city_name")
                    // The city id goes into the tag, 0 when the extra is absent, and is later
                    // submitted as city_id.
                    form_city.tag = it.getIntExtra("city_id", 0)
                    testComplete()
                }
                .start()
        }

        // Built once and reused for every tap, so each opening shows the same picker instance; the
        // chosen month is written with "-" as separator.
        val dialog = PickerTimeDialog(
            this, PickerTimeDialog.Type.MONTH,
            "首次上牌", object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: CustomTime) {
                    form_reg.text = time.formatStaticMonth("-")
                    testComplete()
                }
            }
        )
        form_reg.setOnClickListener {
            WindowUtil.hideSoft(this)
            dialog.show()
        }

        // Mileage accepts at most two integer digits and two decimal digits; otherwise the last valid value is restored
        var mileF = 0.0
        form_mile.addTextAfterListener {
            val array = it.split(".")
            // For "123.4" the split gives ["123", "4"], the integer part is too long, and the text
            // reverts to mileF; "12.34" passes and mileF becomes 12.34; "12." splits to ["12", ""]
            // and also passes.
            if (array[0].length > 2 || (array.size > 1 && array[1].length > 2)) {
                form_mile.text = mileF.getString()
                // Moves the cursor to the end of the restored text so typing continues after it.
                form_mile.setSelection(form_mile.text.getString().length)

                if (array[0].length > 2) {
                    toast("里程整数部分不能多于2位")
                } else {
                    toast("里程小数部分不能多于2位")
                }
            } else {
                mileF = it.getDouble()
                testComplete()
            }
        }

        val dialogMade = PickerTimeDialog(this,
            PickerTimeDialog.Type.MONTH, "出厂日期",
            object : PickerTimeDialog.NetTimeCallback {
                override fun ok(time: CustomTime) {
                    // No testComplete call here, because the production date is not a required
                    // field.
                    form_product_date.text = time.formatStaticMonth("-")
                }
            }
        )
        form_product_date.setOnClickListener {
            WindowUtil.hideSoft(this)
            dialogMade.show()
        }

        // Colour uses the list dialog and use type the grid dialog; their picks only set text and
        // tag, since neither field is required.
        initSelect("color", "车身颜色", form_color, false)
        initSelect("use_type", "使用性质", form_character, true)

        // The camera and both storage permissions must all be granted before the capture screen
        // opens.
        rel_pic.setOnClickListener {
            WindowUtil.hideSoft(this)
            PermissionUtil.with(this)
                .permission(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
                .granted {
                    takePic()
                }
                .denied {
                    toast("申请权限失败")
                }.request()
        }
    }

    private fun takePic() {
        ResultUtil.with(this, Intent(this, CameraActivity::class.java).apply {
            // Sends a one-element list holding info; CameraActivity returns the list under the
            // same key.
            putExtra("photo_list", arrayListOf(info))
        }).result {
            val list = it.getParcelableArrayListExtra<CarPhotoInfo>("photo_list")
            if (list != null) {
                // Only the first entry is read; a null path keeps the previous photo, but
                // completeness is rechecked either way.
                if (list[0].path != null) {
                    picPath = list[0].path
                    // Clears the stored remote URL whenever a new local photo replaces the old
                    // one.
                    remoteUrl = ""
                    KDJSdk.getInstance().imageLoader?.display(
                        this, picPath, iv_photo
                    )
                }
                testComplete()
            }
        }.start()
    }

    private fun loadVinModels(vin: String) {
        // Cache hit: the model list for this VIN was fetched earlier, so no request is made.
        if (vinMap.containsKey(vin)) {
            VinModelsDialog(
                this, vinMap[vin]!!,
                {
                    form_car.text = it.name
                    form_car.tag = it.code
                    brand_name = it.brand_name
                    series_name = it.series_name
                    testComplete()
                }
            )
        } else {
            loading.show()
            // Posts the VIN with the access token; the loading dialog is dismissed on both failure
            // and success.
            HttpUtil.Builder("/liyu-sdk/VINIdentification/identifyModelByVIN")
                .target(KDJHttpTarget)
                .params("access_token", Constants.accessToken?.accessToken)
                .params("vin", vin)
                .failure { code, msg, throwable ->
                    loading.dismiss()
                    toast(msg)
                }.success {
                    loading.dismiss()
                    val model = BaseModel(it)
                    if (model.isSuccess(this)) {
                        val data = JsonUtil.toJSONObject(model.data)
                        val array = data.optJSONArray("modelInfo")
                        // Caches the modelInfo array before showing the dialog, so choosing the
                        // same VIN again skips the network.
                        vinMap[vin] = array

                        VinModelsDialog(
                            this,
                            array,
                            {
                                // The picked model's name is shown, its code goes into the tag,
                                // and brand and series are kept for submitData.
                                form_car.text = it.name
                                form_car.tag = it.code
                                brand_name = it.brand_name
                                series_name = it.series_name
                                testComplete()
                            }
                        )
                    }
                }.post()
        }
    }

    /**
     * Keyed by the full VIN; entries live only as long as this activity instance.
     */
    private var vinMap = hashMapOf<String, JSONArray>()

    private fun initSelect(
        key: String,
        title: String,
        form: CommonEvalSdkFormView,
        isGrid: Boolean
    ) {
        // Builds the picker from the cached dictionary, if any
        fun init() {
            // Reads the dictionary stored under a key such as "dict-color"; when nothing usable is
            // stored, json is null and no click handler is attached yet.
            val json = JsonUtil.toJSONObject(getString("dict-$key"))

            if (json != null) {
                val list = arrayListOf<CodeBean>()
                val array = json.optJSONArray(key)
                array.forEach {
                    // Each dictionary entry maps its "value" to the code and its "label" to the
                    // displayed name.
                    list.add(CodeBean(code = it.optString("value"), name = it.optString("label")))
                }

                if (isGrid) {
                    val dialog = SelectSingleGridDialog(this@SDKConditionEvalActivity, list)
                        .setTitle(title)
                    form.setOnClickListener {
                        WindowUtil.hideSoft(this@SDKConditionEvalActivity)
                        dialog.show(object : SelectSingleGridDialog.SelectCallback {
                            override fun onSelect(position: Int, bean: CodeBean) {
                                form.text = bean.name
                                form.tag = bean.code
                            }
                        })
                    }
                } else {
                    val dialog = SelectSingleDialog(this@SDKConditionEvalActivity, list)
                        .setTitle(title)
                    dialog.setSelect(true)
                    form.setOnClickListener {
                        WindowUtil.hideSoft(this@SDKConditionEvalActivity)
                        dialog.show(object : SelectSingleDialog.SelectCallback {
                            override fun onSelect(position: Int, bean: CodeBean) {
                                form.text = bean.name
                                form.tag = bean.code
                            }
                        })
                    }
                }
            }
        }
        // First pass uses previously stored data, so the picker works before the network answers.
        init()

        // Each initSelect call shows the shared loading dialog, and each response dismisses it.
        loading.show()
        HttpUtil.Builder("/liyu-sdk/dict/getPageUseDict")
            .target(KDJHttpTarget)
            .params("access_token", Constants.accessToken?.accessToken)
            .params("codes", key)
            .failure { _, errorMsg, _ ->
                loading.dismiss()
                toast(errorMsg)
            }.success { str ->
                loading.dismiss()
                val model = BaseModel(str)
                if (model.isSuccess(this)) {
                    // Stores the fresh dictionary and rebuilds the picker, which replaces the
                    // click listener set by the first pass with one using a new dialog.
                    putString("dict-$key", model.data)
                    init()
                }
            }.post()
    }

    /**
     * Checks the required fields in a fixed order and stops at the first gap, so with isToast only
     * that one message appears; optional fields such as colour, engine number or plate are never
     * checked.
     */
    private fun testComplete(isToast: Boolean = false): Boolean {
        if (form_vin.getString().length != 17) {
            if (isToast) toast("请输入或扫描17位VIN码")
            setButtonEnable(false)
            return false
        }
        if (form_car.getString().isEmpty()) {
            if (isToast) toast("请根据VIN码选择车型")
            setButtonEnable(false)
            return false
        }
        if (form_city.getString().isEmpty()) {
            if (isToast) toast("请选择车辆所在地")
            setButtonEnable(false)
            return false
        }

        if (form_reg.getString().isEmpty()) {
            if (isToast) toast("请选择首次上牌时间")
            setButtonEnable(false)
            return false
        }
        if (form_mile.getString().isEmpty()) {
            if (isToast) toast("请输入行驶里程")
            setButtonEnable(false)
            return false
        }
        // The photo is checked last, so a missing photo is reported only after every text field is
        // filled.
        if (picPath.isEmpty()) {
            if (isToast) toast("请拍摄车辆行驶证")
            setButtonEnable(false)
            return false
        }

        setButtonEnable(true)
        return true
    }

    /**
     * Only the background changes; the button stays clickable, which is why onSubmit validates
     * again.
     */
    private fun setButtonEnable(isEnable: Boolean) {
        button_ok.setBackgroundResource(
            if (isEnable) R.drawable.common_eval_sdk_selector_bt_blue_bg else R.drawable.common_eval_sdk_selector_bt_gray_bg
        )
    }

    fun onSubmit(view: View) {
        // Rerun with toasts so the user learns which required field is still missing.
        if (!testComplete(true)) {
            return
        }

        PublicLogic.testLocationEnable(this) {
            loading.show()
            LocationUtil.location(this, object : LocationCallBack {
                // The third argument is passed on as latitude and the second as longitude.
                override fun onLocation(address: Address?, d: Double, d1: Double) {
                    uploadPic(d1, d, address)
                }
            })
        }
    }

    private fun uploadPic(
        lat: Double,
        lng: Double,
        address: Address?
    ) {
        // Uploads the single licence photo; only success and error affect the flow, and the start,
        // cancel and progress callbacks are ignored.
        QiniuOnlyOneStrategy().upload(
            UploadItem(1, ""),
            File(picPath),
            object : IUploadStrategy.IUploadCallback {
                override fun onItemStart(item: UploadItem) {}
                override fun onItemCancel(item: UploadItem) {}
                override fun onItemProgress(item: UploadItem, percent: Double) {}
                override fun onItemSuccess(item: UploadItem, result: IUploadStrategy.Result?) {
                    // The upload result's key becomes the image value sent with the report, or an
                    // empty string when there is no result.
                    submitData(lat, lng, address, result?.key ?: "")
                }

                override fun onItemError(item: UploadItem, msg: String?, e: Throwable?) {
                    // Ends the chain here, dismissing the loading dialog that onSubmit showed.
                    loading.dismiss()
                    toast(msg ?: "车辆行驶证上传失败")
                }
            })
    }

    private fun submitData(
        lat: Double,
        lng: Double,
        address: Address?,
        imgUrl: String
    ) {
        HttpUtil.Builder("/liyu-sdk/vehicleEval/buyReport")
            .params("access_token", Constants.accessToken?.accessToken)
            .target(KDJHttpTarget)
            .param("lat", lat)
            .param("lng", lng)
            .param("address", address?.address)
            .param("axis_type", "gcj02ll")
            .param("vin", form_vin.getStringNull())
            .param("brand_name", brand_name)
            .param("series_name", series_name)
            .param("model_name", form_car.getStringNull())
            .param("model_id", form_car.getTagStringNull())
            .param("city_name", form_city.getStringNull())
            .param("city_id", form_city.getTagStringNull())
            .param("reg_date", form_reg.getStringNull())
            .param("mile_age", form_mile.getStringNull())
            .param("make_date", form_product_date.getStringNull())
            .param("engine_no", form_engine.getStringNull())
            .param("color", form_color.getTagStringNull())
            .param("transfer_times", form_trans.getStringNull())
            .param("car_number", form_plate.getStringNull())
            .param("use_type", form_character.getTagStringNull())
            .param("image", imgUrl)
            .failure { code, msg, throwable ->
                loading.dismiss()
                toast(msg)
            }.success {
                loading.dismiss()
                val model = BaseModel(it)
                // On success opens the history screen and finishes, so going back does not return
                // to the filled-in form; otherwise the server's message is shown.
                if (model.isSuccess(this, false)) {
                    toast("提交成功")
                    startActivity(Intent(this, SDKConditionHistoryActivity::class.java))
                    finish()
                } else {
                    toast(model.msg)
                }
            }.post()
    }
}
