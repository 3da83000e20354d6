/*
 * Collects income search filters on a form and opens IncomeSearchResultActivity with them as
 * Intent extras. Two date pickers share the locals startTime and endTime so that each can reject a
 * date on the wrong side of the other. Each selection dialog puts the chosen item's name in its
 * field's text and the item's code in the field's tag. ok() then reads text from the free-text
 * fields and tags from the selected ones.
 */
package com.ly.liyu.view.item1_home.h4_income

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.PickerIncomeProgressDialog
import com.ly.liyu.view.pub.SelectNormalDialog
import com.ly.liyu.view.pub.SelectProduceBusinessDialog
import com.ly.liyu.view.pub.SelectProductSearchDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.getStringNull
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.getTagStringNull
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnEditorSearchListener
import kotlinx.android.synthetic.main.income_search_pre_activity.*

class IncomeSearchPreActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.income_search_pre_activity)

        // initEvent touches the synthetic view references, so it has to run after setContentView
        // has inflated the layout.
        initEvent()
    }

    private fun initEvent() {
        // Both picker callbacks capture these locals and use them only for the cross-check. ok()
        // sends the formatted text of textStartTime and textEndTime, not these values.
        var startTime: NetTime? = null
        var endTime: NetTime? = null
        val startPicker = PickerTimeDialog(activity, object : PickerTimeDialog.NetTimeCallback {
            override fun ok(element: NetTime) {
                if (endTime != null) {
                    // A start later than the stored end gives a positive difference. The picker
                    // then shows a toast and returns, so the old start and its text stay. Equal
                    // dates give 0 and are accepted.
                    if (element.toTimeMillis() - endTime!!.toTimeMillis() > 0) {
                        toast("开始日期不能大于结束日期")
                        return
                    }
                }
                startTime = element
                textStartTime.text = element.formatStaticDate("-")
            }
        })
        textStartTime.setDelayClickListener {
            startPicker.show()
            // Hides the soft keyboard, which may still be open from editSearch, while the dialog
            // is shown.
            WindowUtil.hideSoft(activity)
        }

        val endPicker = PickerTimeDialog(activity, object : PickerTimeDialog.NetTimeCallback {
            override fun ok(element: NetTime) {
                if (startTime != null) {
                    // This mirrors the start check from the other side. An end earlier than the
                    // stored start is rejected, and an end equal to the start is kept.
                    if (startTime!!.toTimeMillis() - element.toTimeMillis() > 0) {
                        toast("结束日期不能小于开始日期")
                        return
                    }
                }
                endTime = element
                textEndTime.text = element.formatStaticDate("-")
            }
        })
        textEndTime.setDelayClickListener {
            endPicker.show()
            WindowUtil.hideSoft(activity)
        }

        val businessSelecter = SelectProduceBusinessDialog(activity, { index, item ->
            formBusiness.setText(item.name)
            // The tag keeps the code while the text shows the name. ok() sends this tag as
            // busiType.
            formBusiness.tag = item.code
        })
        formBusiness.setDelayClickListener {
            businessSelecter.show()
            WindowUtil.hideSoft(activity)
        }

        val productSelecter = SelectProductSearchDialog(activity, { index, item ->
            formProduct.setText(item.name)
            formProduct.tag = item.code
        })
        formProduct.setDelayClickListener {
            productSelecter.show()
            WindowUtil.hideSoft(activity)
        }

        val orderStatusSelecter = SelectNormalDialog(activity, "liyu_order_status", { index, item ->
            formOrderStatus.setText(item.name)
            formOrderStatus.tag = item.code
        })
        formOrderStatus.setDelayClickListener {
            orderStatusSelecter.show()
            WindowUtil.hideSoft(activity)
        }

        val progressSelecter = PickerIncomeProgressDialog(activity,  { index, item ->
            formProgress.setText(item.name)
            // The progress field is the only one whose text and tag are both sent, as nodeName and
            // nodeBelong.
            formProgress.tag = item.code
        })
        formProgress.setDelayClickListener {
            progressSelecter.show()
            WindowUtil.hideSoft(activity)
        }

        // Tapping the button and using the search action on editSearch both run the same ok().
        buttonOk.setDelayClickListener {
            ok()
        }
        editSearch.setOnEditorSearchListener {
            ok()
        }
    }

    // formBusiCode and formInstitution are typed by hand, so their text is read. Business, product
    // and order status send their tags. Only the progress field uses the Null variants of the
    // getters.
    private fun ok() {
        startActivity(
            Intent(activity, IncomeSearchResultActivity::class.java)
                .putExtra("customerInfo", editSearch.getString())
                .putExtra("createTimeStart", textStartTime.getString())
                .putExtra("createTimeEnd", textEndTime.getString())
                .putExtra("busiCode", formBusiCode.getString())
                .putExtra("busiType", formBusiness.getTagString())
                .putExtra("productName", formProduct.getTagString())
                .putExtra("orgization", formInstitution.getString())
                .putExtra("checkStatus", formOrderStatus.getTagString())
                .putExtra("nodeName", formProgress.getStringNull())
                .putExtra("nodeBelong", formProgress.getTagStringNull())
        )
    }
}
