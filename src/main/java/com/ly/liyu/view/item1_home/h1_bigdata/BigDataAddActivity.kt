/*
 * Collects a big-data query request (applicant, vehicle and contact details plus up to four
 * uploaded photos), checks it, then submits it in two HTTP steps. Picker dialogs write a display
 * name into each form view's text and a code into its tag, and okTest later reads those tags to
 * build the JSON payload. The image slots in list are filled by postFile and read by fixed index
 * in okTest. Dialogs are built inside the loadRegions callback, so the click listeners from
 * initEvent depend on that callback having run before they show them. Submission first calls
 * checkSame, may ask for confirmation, and only then calls ok.
 */
package com.ly.liyu.view.item1_home.h1_bigdata

import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.CodeBean
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.keyboard.VinKeyboard
import com.ly.baselibrary.ui.picker.PickerCityDialog
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.ui.select.SelectSingleDialog
import com.ly.baselibrary.util.FormCheckUtil
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.logic.loadRegions
import com.ly.liyu.view.item1_home.h2_found.FoundImageBean
import com.ly.liyu.view.pub.SelectBigdataFundDialog
import com.ly.liyu.view.pub.SelectNormalDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.app.postBus
import com.fennetra.ext.app.testString
import com.fennetra.ext.java.delay
import com.fennetra.ext.java.safe
import com.fennetra.ext.java.toJsonArray
import com.fennetra.ext.view.addDelayItemClickListener
import com.fennetra.ext.view.createAdapter
import com.fennetra.ext.view.getStringNull
import com.fennetra.ext.view.getTagJsonArray
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.getTagStringNull
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import kotlinx.android.synthetic.main.bigdata_add_activity.*

class BigDataAddActivity : BaseActivity() {
    // Four image slots whose positions matter: okTest reads index 0 to 3 and maps each one to a
    // fixed photo field.
    lateinit var list : ArrayList<FoundImageBean>

    private lateinit var bigdataSelecter : SelectBigdataFundDialog

    private lateinit var businessSelecter : SelectNormalDialog

    private lateinit var applyCityDialog: PickerCityDialog
    private lateinit var permanentCityDialog: PickerCityDialog

    private lateinit var contactRelationSelecter : SelectNormalDialog

    lateinit var searchSelecter: SelectSingleDialog
    // Maps the search picker's index to the strategy code sent to the server; for example, index 3
    // sends "5". The array must keep the same order and length as the five labels in initSelecter.
    val searchCodes = arrayOf("1","2","4","5","6")

    lateinit var imageSelect:ImageSelect

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bigdata_add_activity)

        // Created before initRecycler so the item click path can use it.
        imageSelect = ImageSelect(activity)

        init()

        // The dialogs are built only once regions are loaded, because both city pickers read
        // CacheModel.allRegions when they are constructed.
        loadRegions {
            initSelecter()
        }

        initRecycler()
        initEvent()
    }

    private fun init() {
        safe(){
            VinKeyboard(activity, formVin.textView)
        }
    }

    private fun initSelecter() {
        searchSelecter = SelectSingleDialog(activity)
        searchSelecter.setList("三要素","四要素","人要素","车辆要素","人+车要素")

        // Multiple choice: the text shows the names joined by ", ", and the tag stores a JSON
        // array of codes that okTest reads with getTagJsonArray.
        bigdataSelecter = SelectBigdataFundDialog(activity){
            formBigdataFund.text = it.joinToString(", ") { it.name }
            formBigdataFund.tag = it.map { it.code }.toJsonArray()
        }

        // The string passed in is the dictionary key for the options; only the chosen code is kept
        // in the tag.
        businessSelecter = SelectNormalDialog(activity,"app_loan_type"){
            _,it ->
            formBusinessType.text = it.name
            formBusinessType.tag = it.code
        }

        // Only the city code is kept in the tag. The province appears only in the visible text, so
        // the payload carries only the city.
        applyCityDialog = PickerCityDialog(activity, JsonArray(CacheModel.allRegions), object : PickerCityDialog.PickerCityCallback{
            override fun ok(index1:Int, index2:Int, province: CodeBean, city: CodeBean) {
                formApplyCity.text = "${province.name} ${city.name}"
                formApplyCity.tag = city.code
            }
        })

        permanentCityDialog = PickerCityDialog(activity, JsonArray(CacheModel.allRegions), object : PickerCityDialog.PickerCityCallback{
            override fun ok(index1:Int, index2:Int, province: CodeBean, city: CodeBean) {
                formPermanentCity.text = "${province.name} ${city.name}"
                formPermanentCity.tag = city.code
            }
        })

        contactRelationSelecter = SelectNormalDialog(activity,"relation_type"){
            _,it ->
            formContactRelation.text = it.name
            formContactRelation.tag = it.code
        }
    }

    private fun initRecycler() {
        // Slot order must match the photo fields in okTest: dataQueryPhoto, signPhoto,
        // identityAndIDPhoto, otherPhoto.
        list = arrayListOf<FoundImageBean>().apply {
            add(FoundImageBean("sjcxsqs"))
            add(FoundImageBean("qzzp"))
            add(FoundImageBean("sqshsfzzp"))
            add(FoundImageBean("qt"))
        }

        // Two-column grid of image tiles.
        recyclerBase.layoutManager = GridLayoutManager(activity,2)
        recyclerBase.adapter = createAdapter(R.layout.found_image_item, list){
            holder,it->
            holder.setText(R.id.textView,it.fileName)
            holder.setVisible(R.id.textStar, it.isMust)
            // The tile shows a grey mask until an upload sets url, and a cyan mask after that.
            holder.setBackgroundRes(R.id.viewBottom,if(it.url.isEmpty()) R.color.grayMask else R.color.cyanMask)
            MyGlide.display(holder.getView<ImageView>(R.id.imageView), it.url, R.drawable.alpha)
        }

        // A tap on tile i runs through the permission request, the image picker, size compression,
        // and then an upload that fills list[i].
        recyclerBase.addDelayItemClickListener {
            i->
            PermissionUtil.request(activity, PermissionUtil.Permission.SELECT_IMG,object :
                PermissionUtil.CallBack{
                override fun run() {
                    imageSelect.select(object : ImageSelect.OnSelectResponse{
                        override fun response(path: String) {
                            ImgUtil.compressSize(path)
                                .apply {
                                // Uploads the compressed file's path, not the original pick, and
                                // writes the result into the tapped slot's bean.
                                postFile(this@BigDataAddActivity.recyclerBase.adapter as BaseQuickAdapter<FoundImageBean, BaseViewHolder>,
                                    list[i], this.absolutePath)
                            }
                        }
                    })
                }
            })
        }
    }

    // Uploads one file, tagged with the slot's label and the user's phone as subId. On success it
    // stores id, path and url on the bean and refreshes the grid. okTest includes a photo only
    // when its id is non-empty.
    fun postFile(
        adapter: BaseQuickAdapter<FoundImageBean, BaseViewHolder>,
        imageBean: FoundImageBean,
        path: String
    ){
        progress.show("上传中...")
        httpPost("/tool/file/upload")
            .file("file",path)
            .param("label",imageBean.label)
            .param("subId", UserModel.phone)
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    // The progress dialog is closed on both the success and failure branches, and
                    // in the error callback below.
                    this@BigDataAddActivity.progress.cancel()
                    if(bean.success){
                        imageBean.id = bean.getString("id")
                        imageBean.path = bean.getString("path")
                        imageBean.url = bean.getString("url")
                        adapter.notifyDataSetChanged()
                    }else{
                        toast(bean.msg)
                    }
                }
            }).error(object : StringCallBack {
                override fun logic(s: String) {
                    this@BigDataAddActivity.progress.cancel()
                    toast("上传失败，请检查网络！")
                }
            })
    }


    private fun initEvent() {
        // Stores the mapped strategy code in the tag and reshapes the visible form for the chosen
        // type.
        formSearchType.setOnClickListener {
            WindowUtil.hideSoft(activity)
            searchSelecter.show(object : SelectSingleDialog.SelectCallback{
                override fun onSelect(index: Int, bean: CodeBean) {
                    formSearchType.text = bean.name
                    formSearchType.tag = searchCodes[index]
                    notifyFormShow(index)
                }
            })
        }

        formBigdataFund.setOnClickListener {
            WindowUtil.hideSoft(activity)
            bigdataSelecter.show()
        }

        formBusinessType.setOnClickListener {
            WindowUtil.hideSoft(activity)
            businessSelecter.show()
        }

        formApplyCity.setOnClickListener {
            WindowUtil.hideSoft(activity)
            applyCityDialog.show()
        }

        formPermanentCity.setOnClickListener {
            WindowUtil.hideSoft(activity)
            permanentCityDialog.show()
        }

        formContactRelation.setOnClickListener {
            WindowUtil.hideSoft(activity)
            contactRelationSelecter.show()
        }

        // Any exception raised while validating, building or sending is logged here instead of
        // escaping the click handler.
        buttonOk.setOnClickListener {
            try {
                okTest()
            }catch (e:Exception){
                LogUtil.e(e)
            }
        }
    }

    // Index 3 (vehicle only) hides the user block but leaves the bank card and licence fields in
    // whatever state the previous selection set. Indices 2 and 4 mark the bank card as optional,
    // while index 1 shows the required hint.
    fun notifyFormShow(index : Int){
        when (index) {
            0 -> {
                viewUser.setVisible(true)
                formBankCard.setVisible(false)
                formDriveLicenseNo.setVisible(false)
                viewCar.setVisible(false)
                viewContact.setVisible(false)
            }
            1 -> {
                viewUser.setVisible(true)
                formBankCard.setVisible(true)
                formDriveLicenseNo.setVisible(false)
                viewCar.setVisible(false)
                viewContact.setVisible(false)

                formBankCard.setHint("请输入")
            }
            2 -> {
                viewUser.setVisible(true)
                formBankCard.setVisible(true)
                formDriveLicenseNo.setVisible(true)
                viewCar.setVisible(false)
                viewContact.setVisible(true)

                formBankCard.setHint("请输入（选填）")
            }
            3 -> {
                viewUser.setVisible(false)
                viewCar.setVisible(true)
                viewContact.setVisible(false)
            }
            4 -> {
                viewUser.setVisible(true)
                formBankCard.setVisible(true)
                formDriveLicenseNo.setVisible(true)
                viewCar.setVisible(true)
                viewContact.setVisible(true)

                formBankCard.setHint("请输入（选填）")
            }
        }
    }

    // Common selections are always checked. Person fields are checked for every type except 3,
    // cities and amount for 3 and 4, and contact fields for 2 and 4. For example, index 4 runs
    // every block.
    private fun testEmpty(){
        testString(formSearchType.getTagString(), mToast, "请选择查询类型")
        testString(formBigdataFund.getTagString(), mToast, "请选择大数据查询渠道")
        testString(formBusinessType.getTagString(), mToast, "请选择业务类型")

        // searchSelecter.index is read here directly, so these rules track the picker's current
        // index and not the stored tag.
        if(searchSelecter.index!=3) {
            testString(formCustomerName.text, mToast, "请输入借款人姓名")
            // The name must be at least two Han characters long, with middle dots allowed only
            // between the first and last character. A single character or a leading dot fails.
            if (!FormCheckUtil.isRegMatches("^[\\u4E00-\\u9FA5]([\\u4E00-\\u9FA5\u00b7]*)[\\u4E00-\\u9FA5]$", formCustomerName.text)) {
                // Passing null forces testString to report this message for a name that fails the
                // pattern.
                testString(null, mToast, "姓名不合法")
            }
            testString(formCertificateNumber.text, mToast, "请输入证件号码")
            testString(formMobile.text, mToast, "请输入手机号码")

            // The bank card is required only for index 1; for 2 and 4 it is optional, which
            // matches the hints set in notifyFormShow.
            if(searchSelecter.index==1){
                testString(formBankCard.text, mToast, "请输入银行卡号")
            }
        }

        if(searchSelecter.index == 3 || searchSelecter.index == 4){
            testString(formLoanAmount.text, mToast, "请输入申请金额")
            testString(formApplyCity.getTagString(), mToast, "请选择申请省市")
            testString(formPermanentCity.getTagString(), mToast, "请选择常驻省市")
        }

        if(searchSelecter.index == 2 || searchSelecter.index == 4){
            testString(formContact.text, mToast, "请输入常用联系人姓名")
            if (!FormCheckUtil.isRegMatches("^[\\u4E00-\\u9FA5]([\\u4E00-\\u9FA5\u00b7]*)[\\u4E00-\\u9FA5]$", formContact.text)) {
                testString(null, mToast, "只允许输入汉字或少数民族的·")
            }

            testString(formContactCustomerPhone.text, mToast, "请输入常用联系人手机号码")
            testString(formContactNumber.text, mToast, "请输入常用联系人身份证号")
            testString(formContactRelation.getTagString(), mToast, "请选择常用联系人与借款人关系")
        }
    }

    // Runs the checks and builds the payload, then asks checkSame whether the same query already
    // exists before calling ok.
    private fun okTest(){
        testEmpty()

        // The contact entry is always built, but it is sent only for the types that show the
        // contact block.
        val array = JsonArray().put(Json().put("customerName",formContact.getStringNull())
            .put("customerPhone",formContactCustomerPhone.getStringNull())
            .put("contact_number",formContactNumber.getStringNull())
            .put("contactRelation",formContactRelation.getTagStringNull()))

        val contactArray = when{
            searchSelecter.index == 2 || searchSelecter.index == 4 -> array
            else -> null
        }

        // Every field is written whether or not its view is visible, using the getStringNull and
        // getTagStringNull values. A photo field is null unless that slot's upload returned an id.
        val data = Json().put("strategyType",formSearchType.getTagStringNull())
            .put("platforms",formBigdataFund.getTagJsonArray())
            .put("loanType",formBusinessType.getTagStringNull())
            .put("customerName",formCustomerName.getStringNull())
            .put("certificateNumber",formCertificateNumber.getStringNull())
            .put("mobile",formMobile.getStringNull())
            .put("bankCard",formBankCard.getStringNull())
            .put("driveLicenseNo",formDriveLicenseNo.getStringNull())
            .put("vin",formVin.getStringNull())
            .put("loanAmount",formLoanAmount.getStringNull())
            .put("applyCity",formApplyCity.getTagStringNull())
            .put("permanentCity",formPermanentCity.getTagStringNull())
            .put("contactArray",contactArray)
            .put("dataQueryPhoto", when{list[0].id.isNotEmpty()-> JsonArray().put(list[0].toJson()) else-> null})
            .put("signPhoto", when{list[1].id.isNotEmpty()-> JsonArray().put(list[1].toJson()) else-> null})
            .put("identityAndIDPhoto", when{list[2].id.isNotEmpty()-> JsonArray().put(list[2].toJson()) else-> null})
            .put("otherPhoto", when{list[3].id.isNotEmpty()-> JsonArray().put(list[3].toJson()) else-> null})
            .toString()
        // Logs the full payload, including personal fields.
        LogUtil.dJson(data)

        // The same serialized data goes to both checkSame and ok, so both requests see the same
        // snapshot of the form.
        progress.show()
        httpPost("/system/preLoan/checkSame")
            .param("data",data)
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    if(bean.success){
                        // For a duplicate, the progress dialog is closed while the user decides,
                        // then shown again if they continue. Otherwise it stays open straight
                        // through into ok.
                        if(bean.getBoolean("isSame")){
                            progress.cancel()
                            UIDialog.show(activity,"您已经查询过大数据，是否继续？",object : CallBack{
                                override fun run() {
                                    progress.show()
                                    ok(data)
                                }
                            })
                        }else{
                            ok(data)
                        }
                    }else{
                        // A rejected check closes the progress dialog and shows the server message
                        // without submitting.
                        progress.cancel()
                        toast(bean.msg)
                    }
                }
            })
    }

    // Submits the payload to riskStrategy and closes the progress dialog left open by okTest on
    // every outcome.
    fun ok(data:String){
        httpPost("/system/preLoan/riskStrategy")
            .param("data",data)
            .error(object : StringCallBack {
                override fun logic(s: String) {
                    progress.cancel()
                    toast("网络连接失败，请检查网络")
                }
            })
            .okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    progress.cancel()
                    if(bean.success){
                        toast("新增成功")
                        // The 500 ms wait lets the success toast appear before the refresh event
                        // is posted and the screen closes.
                        delay(500){
                            postBus("refresh_bigdata")
                            finish()
                        }
                    }else{
                        toast(bean.msg)
                    }
                }
            })
    }

}
