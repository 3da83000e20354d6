/*
 * Shows a financing order's upload materials as a tabbed pager with one tab per material type.
 * When the loadImage argument is set, onCreated requests the order's info. That info is merged
 * into a bundled asset template chosen by carComposion, and the template's array goes to
 * initViewPager. initViewPager adds a title view and a FinancePostChildFragment page for each
 * entry. test and jumpEmpty make up a check handshake over the event bus, and isTestOk is the flag
 * they share.
 */
package com.ly.liyu.view.item1_home.h12_finance.post

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import com.ly.baselibrary.entity.NetBean
import com.ly.baselibrary.httpPost
import com.ly.baselibrary.ui.select.ImageSelect
import com.ly.baselibrary.ui.viewpager.FragTextBoldItem
import com.ly.baselibrary.ui.viewpager.MySlideMoreViewPager
import com.ly.baselibrary.ui.viewpager.ViewPagerItem
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseFragment
import com.fennetra.ext.app.postBus
import com.fennetra.ext.java.forEach
import com.fennetra.ext.java.forEachReverse
import com.fennetra.json.Json
import com.fennetra.json.JsonArray
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

class FinancePostFragment : BaseFragment() {
    lateinit var imageSelect: ImageSelect
    /**
     * Shared flag for test: it is set true when a check starts and cleared by jumpEmpty.
     */
    var isTestOk = false

    val TAG = "FinancePostFragment"
    private var businessCode = ""
    private var orderId = ""

    /**
     * Tab titles in the order their pages were added, so a title's index here is the page index
     * that jumpEmpty selects.
     */
    private val titleList = ArrayList<String>()
    val viewPagerItemList = ArrayList<ViewPagerItem>()

    private var canEdit = true
    private var loadImage: Boolean = false

    override fun getLayout() = R.layout.finance_post_fragment

    /**
     * Requires arguments holding businessCode and orderId. canEdit defaults to true and loadImage
     * to false, and when loadImage is false no request is started here.
     */
    override fun onCreated(savedInstanceState: Bundle?) {
        businessCode = arguments!!.getString("businessCode")
        orderId = arguments!!.getString("orderId")
        canEdit = arguments!!.getBoolean("canEdit", true)
        loadImage = arguments!!.getBoolean("loadImage", false)
        init()
        if (loadImage) {
            loadImage()
        }
    }

    private fun init() {
        imageSelect = ImageSelect(activity)
    }

    private fun loadData() {
        // Builds the pager straight from the server's file info for businessCode, without going
        // through the asset template.
        httpPost("/system/financing/getFileInfo").param("subId", businessCode).error {
            toast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
        }.okBean {
            if (it.success) {
                initViewPager(it.array)

            } else {
                toast(it.msg)
            }
        }
    }

    fun loadImage() {
        // On success the response is merged into an asset template before the pager is built. A
        // network failure or a server failure only shows a toast.
        httpPost("/system/financing/getOrderInfoById").param("orderId", orderId).param("type", "materialSupplement").error {
            toast("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
        }.okBean {
            if (it.success) {
                val bean = replaceFileInfoData(it)
                loadData(bean.array)

            } else {
                toast(it.msg)

            }
        }
    }

    /**
     * Public entry that builds the pager from an array that is already prepared.
     */
    fun loadData(jsonArray: JsonArray) {
        initViewPager(jsonArray)
    }

    private fun initViewPager(js: JsonArray) {
        val grayColorDeep = ColorUtil.getColor(activity, R.color.grayColorDeep)
        val textColor = ColorUtil.getColor(activity, R.color.textColor)
        // With an empty array no tab is added and the pager's init is not called.
        if (js.length() > 0) {
            titleList.clear()
            js.forEach {
                val titleView = layoutInflater.inflate(R.layout.income_post_title_item, null) as TextView
                val s = it.optString("typeLabel")
                titleList.add(s)
                titleView.text = s
                // -2 and -1 are the LayoutParams values WRAP_CONTENT for width and MATCH_PARENT
                // for height, so each title is as wide as its text and fills the height of the
                // strip.
                view!!.findViewById<LinearLayout>(R.id.layoutTitle).addView(titleView, -2, -1)
                // Each page receives its entry's labels as a string, businessCode as id, the tab
                // title, and this fragment's canEdit.
                viewPagerItemList.add(
                    FragTextBoldItem(FinancePostChildFragment::class.java, titleView, grayColorDeep, textColor)
                        .addArg("labels", it.optString("labels"))
                        .addArg("id", businessCode)
                        .addArg("title", s)
                        .addArg("canEdit",canEdit)
                )
            }
            view!!.findViewById<MySlideMoreViewPager>(R.id.viewPager).init(
                childFragmentManager, view!!.findViewById<HorizontalScrollView>(R.id.titleScrollView),
                view!!.findViewById<View>(R.id.viewLine), viewPagerItemList
            )
        }
    }

    fun jumpEmpty(title: String) {
        isTestOk =false
        view!!.findViewById<MySlideMoreViewPager>(R.id.viewPager).select(titleList.indexOf(title))
    }

    /**
     * Sets isTestOk, then, unless isSave is true, posts testPost-<title> for every tab. If a
     * handler calls jumpEmpty before postBus returns, the flag is cleared, the pager moves to that
     * tab and ok is skipped. With isSave true no events are posted and ok always runs.
     */
    fun test(isSave: Boolean = false, ok: () -> Unit) {
        isTestOk =true
        if (!isSave)
            titleList.forEach {
                postBus("testPost-$it")
            }
        if (!isTestOk)
            return
        ok()
    }


    /**
     * Reads the named asset as text into a NetBean. If an IOException occurs while reading, it
     * falls back to a bean built from a fixed JSON with code 200 and msg success.
     */
    private fun readAssetsAndReplaceItem(fileName: String): NetBean {
        val assetManager = activity?.assets
        val inputStream = assetManager?.open(fileName)
        val bufferReader = BufferedReader(InputStreamReader(inputStream))
        try {
            val readText = bufferReader.readText()
            return NetBean(readText)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            bufferReader.close()
        }
        return NetBean("{\"code\": 200,  \"msg\": \"success\"}")


    }

    /**
     * Picks the new-car asset template when carComposion is exactly "1" and the old-car one
     * otherwise. It then returns that template with files filled in, and the response bean is only
     * read.
     */
    private fun replaceFileInfoData(netBean: NetBean):NetBean {
        val gcFrontIdCardUrl = netBean.data.optString("gcFrontIdCardUrl")
        val gcReverseIdCardUrl = netBean.data.optString("gcReverseIdCardUrl")
        val dzAgreementUrl = netBean.data.optString("dzAgreementUrl")
        val clAssessmentReportUrl = netBean.data.optString("clAssessmentReportUrl")
        val visaInterviewReceiptUrl = netBean.data.optString("visaInterviewReceiptUrl")
        val bankMortgageContractUrl = netBean.data.optString("bankMortgageContractUrl")
        val carPurchaseInvoiceUrl = netBean.data.optString("carPurchaseInvoiceUrl")

        val testContent =
            if (netBean.data.optString("carComposion").compareTo("1") == 0)
                readAssetsAndReplaceItem("finance_fileinfo_newcar.json")
            else
                readAssetsAndReplaceItem("finance_fileinfo_oldcar.json")

        // Fill each label of the asset template with the matching uploaded file urls
        testContent.array.forEachReverse {
            Log.d(TAG, it.optString("title"))
            // The labels length is read once, and each entry is handled on its own, so walking the
            // entries in reverse gives the same result.
            val length = it.optArray("labels").length()
            if (length > 0) {
                for (i in 0 until length) {
                    val labels = it.optArray("labels")
                    // Only the first branch whose url is non-empty and equals the label's
                    // materialCode by name applies. For single-url fields, files becomes a
                    // one-element array whose url and returnUrl are the stored url and whose id is
                    // the label index i.
                    if (gcFrontIdCardUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "gcFrontIdCardUrl") {
                        val json = Json()
                        json.put("url", gcFrontIdCardUrl)
                        json.put("returnUrl", gcFrontIdCardUrl)
                        json.put("id", i)
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayListOf(json)))
                    } else if (gcReverseIdCardUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "gcReverseIdCardUrl") {
                        val json = Json()
                        json.put("url", gcReverseIdCardUrl)
                        json.put("returnUrl", gcReverseIdCardUrl)
                        json.put("id", i)
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayListOf(json)))

                    } else if (dzAgreementUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "dzAgreementUrl") {
                        val json = Json()
                        json.put("url", dzAgreementUrl)
                        json.put("returnUrl", dzAgreementUrl)
                        json.put("id", i)
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayListOf(json)))

                    } else if (clAssessmentReportUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "clAssessmentReportUrl") {
                        // This field may list several urls separated by commas: "a,b" gives two
                        // files, and both have id i.
                        val toList = clAssessmentReportUrl.split(",")
                        val arrayList = ArrayList<Json>()
                        toList.forEach { item ->
                            val json = Json()
                            json.put("url", item)
                            json.put("returnUrl", item)
                            json.put("id", i)
                            arrayList.add(json)
                        }
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayList))
                    } else if (visaInterviewReceiptUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "visaInterviewReceiptUrl") {
                        val json = Json()
                        json.put("url", visaInterviewReceiptUrl)
                        json.put("returnUrl", visaInterviewReceiptUrl)
                        json.put("id", i)
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayListOf(json)))

                    } else if (bankMortgageContractUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "bankMortgageContractUrl") {
                        // Split by commas in the same way, one file for each piece.
                        val toList = bankMortgageContractUrl.split(",")
                        val arrayList = ArrayList<Json>()
                        toList.forEach { item ->
                            val json = Json()
                            json.put("url", item)
                            json.put("returnUrl", item)
                            json.put("id", i)
                            arrayList.add(json)
                        }
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayList))
                    } else if (carPurchaseInvoiceUrl.isNotEmpty() && (labels[i] as Json).optString("materialCode") == "carPurchaseInvoiceUrl") {
                        val json = Json()
                        json.put("url", carPurchaseInvoiceUrl)
                        json.put("returnUrl", carPurchaseInvoiceUrl)
                        json.put("id", i)
                        (it.optArray("labels")[i] as Json).put("files", JsonArray(arrayListOf(json)))

                    }
                    (it.optArray("labels")[i] as Json).put("canEdit", canEdit)


                }
            }

        }

        // Logs the merged template data before it is returned.
        LogUtil.df(testContent.data.toString(2))
        return testContent
    }
}
