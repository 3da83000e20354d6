/*
 * Collects finance search filters on one screen and opens FinanceSearchResultActivity with them as
 * intent extras. Two date pickers share the local startTime and endTime, which their callbacks
 * capture, and each picker rejects a choice that would put the start after the end. Three
 * selection dialogs put the chosen item's name in the field text and its code in the field tag.
 * ok() reads those tags for the selected fields and reads plain text for the other fields.
 * initEvent must run after setContentView because it binds listeners to the layout's views.
 */
package com.ly.liyu.view.item1_home.h12_finance

import android.content.Intent
import android.os.Bundle

import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.pub.SelectNormalDialog
import com.ly.liyu.view.pub.SelectProduceBusinessDialog
import com.ly.liyu.view.pub.SelectProductSearchDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.view.getString
import com.fennetra.ext.view.getTagString
import com.fennetra.ext.view.setDelayClickListener
import com.fennetra.ext.view.setOnEditorSearchListener
import kotlinx.android.synthetic.main.finance_search_pre_activity.*

class FinanceSearchPreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.finance_search_pre_activity)
        // Wires every listener once. The pickers and dialogs are built here and reused on each
        // click.
        initEvent()
    }

    private fun initEvent() {
        // These two values live only in the closures below and start as null, so the first date
        // picked on either side skips the range check.
        var startTime: NetTime? = null
        var endTime: NetTime? = null
        val dialog = PickerTimeDialog(activity, object : PickerTimeDialog.NetTimeCallback {
            override fun ok(element: NetTime) {
                endTime?.apply {
                    // If the end date is day 10 and the new start is day 12, the difference is
                    // positive. The toast shows and the earlier start stays unchanged. Equal dates
                    // pass because the difference is zero.
                    if (element.toTimeMillis() - toTimeMillis() > 0) {
                        toast("开始日期不能大于结束日期")
                        // This return is inside the inline apply, so it leaves ok() without
                        // storing or showing the picked date.
                        return
                    }
                }
                startTime = element
                // Only this dash-formatted text reaches the search; ok() sends the field text, not
                // the NetTime.
                textStartTime.setText(element.formatStaticDate("-"))
            }
        })
        textStartTime.setDelayClickListener {
            dialog.show()
            // Hiding the soft keyboard keeps it from covering the dialog that just opened.
            WindowUtil.hideSoft(activity)
        }

        val dialog2 = PickerTimeDialog(activity, object : PickerTimeDialog.NetTimeCallback {
            override fun ok(element: NetTime) {
                startTime?.apply {
                    // This mirrors the start check. An end date earlier than the stored start is
                    // refused and endTime keeps its old value.
                    if (toTimeMillis() - element.toTimeMillis() > 0) {
                        toast("结束日期不能小于开始日期")
                        return
                    }
                }
                endTime = element
                textEndTime.setText(element.formatStaticDate("-"))
            }
        })
        textEndTime.setDelayClickListener {
            dialog2.show()
            WindowUtil.hideSoft(activity)
        }

        val businessDialog = SelectProduceBusinessDialog(activity) { i, item ->
            formBusiness.setText(item.name)
            // The tag holds the code that ok() sends, while the visible text is only the name.
            formBusiness.tag = item.code
        }
        formBusiness.setDelayClickListener {
            businessDialog.show()
            WindowUtil.hideSoft(activity)
        }


        val product = SelectProductSearchDialog(activity) { i, item ->
            formProduct.setText(item.name)
            formProduct.tag = item.code
        }
        formProduct.setDelayClickListener {
            product.show()
            WindowUtil.hideSoft(activity)
        }

        val formOrderStatusDialog = SelectNormalDialog(activity, "liyu_financing_status") { i, item ->
            formOrderStatus.setText(item.name)
            formOrderStatus.tag = item.code
        }
        formOrderStatus.setDelayClickListener {
            formOrderStatusDialog.show()
            WindowUtil.hideSoft(activity)
        }
        buttonOk.setDelayClickListener {
            ok()
        }
        // The keyboard search action on editSearch runs the same search as the confirm button.
        editSearch.setOnEditorSearchListener {
            ok()
        }
    }

    // Reads every field when called, so the extras hold what the form shows at that moment.
    private fun ok() {
        startActivity(Intent(activity, FinanceSearchResultActivity::class.java)
                .putExtra("customerInfo", editSearch.getString())
                .putExtra("createTimeStart", textStartTime.getString())
                .putExtra("createTimeEnd", textEndTime.getString())
                .putExtra("busiCode", formBusiCode.getString())
                .putExtra("busiType", formBusiness.getTagString())
                .putExtra("productName", formProduct.getTagString())
                .putExtra("orgization", formInstitution.getString())
                .putExtra("orderType", formOrderStatus.getTagString())
        )
    }

}
