/*
 * Gets a bank card number, either typed in or recognized from a photo, and fills the customer and
 * institution fields from the server. A picked image is compressed and uploaded. The returned file
 * id goes to identifyCard, which writes the recognized number into searchET and calls loadModel.
 * loadModel always reads the number from searchET, so both paths end there. Each request shows the
 * shared progress dialog and cancels it in both its error and result callbacks.
 */
package com.ly.liyu.view.item1_home.h8_discern

import android.os.Bundle
import android.widget.Button

import com.ly.baselibrary.httpPost
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.entity.NetCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.net.glide.MyGlide
import com.ly.baselibrary.ui.AlphaImageView
import com.ly.baselibrary.ui.ClearEditText
import com.ly.baselibrary.ui.CornerImageView
import com.ly.baselibrary.ui.form.FormView
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.util.ImgUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.ly.liyu.logic.postFile
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.setDelayClickListener

import java.util.UUID

class DiscernActivity : BaseActivity() {
    /**
     * Must be created in onCreate before initEvent, because the add button's handler uses it.
     */
    lateinit var imageSelect: ImageSelect

    private val cardNumberErrorTip = "卡号不能为空"
    private val cardNumberCheckTip = "识别成功,请仔细确认识别卡号和原图是否一致"
    private val cardNumberIdentifyErrorTip = "识别失败"
    private val fileIdErrorTip = "文件id不能为空"
    internal val cardNumberUploadErrorTip = "上传失败"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.discern_activity)


        imageSelect = ImageSelect(getActivity())
        initEvent()
    }


    private fun initEvent() {

        val buttonAdd = findViewById<AlphaImageView>(R.id.buttonAdd)

        // Photo path: pick an image, compress it, upload it under a random UUID name, then run
        // recognition on the stored file.
        buttonAdd.setDelayClickListener {

            imageSelect.select {
                LogUtil.d(it)
                // Both the upload and the preview below use the compressed file's path, not the
                // original selection.
                val file = ImgUtil.compressSize(it)

                val path = file.absolutePath

                postFile(getMProgress(), UUID.randomUUID().toString(), path) {
                    val fileId = it.id
                    // A null or empty id means there is nothing to recognize, so the preview and
                    // recognition steps are both skipped.
                    if (fileId.isNullOrEmpty()) {
                        toast(cardNumberUploadErrorTip)
                        return@postFile
                    }
                    MyGlide.display(findViewById<CornerImageView>(R.id.imageDiscern), path)

                    findViewById<AlphaImageView>(R.id.buttonAdd)
                        .setImageResource(R.color.alpha)

                    // The id was already checked as non-empty above, so identifyCard's own empty
                    // check never fires on this path; the fallback only satisfies the nullable
                    // type.
                    identifyCard(it.id ?: "")
                }

            }
        }

        val search = findViewById<Button>(R.id.search)

        search.setDelayClickListener {

            loadModel()

        }
    }

    /**
     * Looks up the number now in searchET. On success it copies the customer name, id number,
     * mobile, home address, institution name and institution address into six FormViews. An empty
     * field shows cardNumberErrorTip and sends nothing.
     */
    private fun loadModel() {
        val s = findViewById<ClearEditText>(R.id.searchET).getString()

        if (s.isNullOrEmpty()) {
            toast(cardNumberErrorTip)
            return
        }
        getMProgress().show()

        httpPost("/system/creditCard/getMsgByCreditCardNum")
            .param("cardNumber", s)
            .error(object : StringCallBack {
                override fun logic(result: String?) {
                    getMProgress().cancel()

                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    getMProgress().cancel()
                    if (bean.success) {
                        val discernBean = DiscernBean(bean.data)

                        findViewById<FormView>(R.id.buttonCustomer).setText(discernBean.customerName)
                        findViewById<FormView>(R.id.buttonIdCard).setText(discernBean.certificateNumber)
                        findViewById<FormView>(R.id.buttonPhone).setText(discernBean.mobile)
                        findViewById<FormView>(R.id.buttonAddress).setText(discernBean.homeAddress)
                        findViewById<FormView>(R.id.buttonInstitution).setText(discernBean.institutionName)
                        findViewById<FormView>(R.id.buttonInstitutionAddress).setText(
                            discernBean.institutionAddress
                        )
                    }
                    // Shown whether or not the lookup succeeded, so on failure the server message
                    // is the only feedback and the fields keep their earlier values.
                    toast(bean.msg)
                }
            })

    }

    /**
     * Sends an uploaded file id for bank card recognition, so the customer fields fill without
     * typing. An empty id shows fileIdErrorTip and sends nothing.
     */
    internal fun identifyCard(fileId: String?) {
        if (fileId.isNullOrEmpty()) {
            toast(fileIdErrorTip)
            return
        }

        getMProgress().show()

        httpPost("/system/creditCard/getMsgByBankCard")
            .param("fileId", fileId)
            .error(object : StringCallBack {
                override fun logic(result: String?) {
                    getMProgress().cancel()
                    toast("网络连接失败，请检查网络")
                }
            }).okBean(object : NetCallBack {
                override fun result(bean: NetBean) {
                    getMProgress().cancel()
                    if (bean.success) {
                        val resultBean = OcrBankCardResultBean(bean.data)
                        // A successful call without a card number counts as failed recognition and
                        // leaves searchET unchanged.
                        if (resultBean.card_number.isNullOrEmpty()) {
                            toast(cardNumberIdentifyErrorTip)
                            return
                        }

                        // Must come before loadModel, which reads the number from this field
                        // rather than taking it as a parameter.
                        findViewById<ClearEditText>(R.id.searchET).setText(
                            resultBean.card_number ?: ""
                        )

                        loadModel()

                        // Asks the user to compare the recognized number with the picture before
                        // relying on the lookup.
                        toast(cardNumberCheckTip)

                    } else
                        toast(bean.msg)
                }
            })

    }

}
