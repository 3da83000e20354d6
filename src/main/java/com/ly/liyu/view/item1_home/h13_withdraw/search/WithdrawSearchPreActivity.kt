/*
 * Collects withdrawal search filters (a chnlSeqNo value, a start and end date and a status) and
 * opens WithdrawSearchResultActivity with them as string extras. The two date pickers share the
 * local startTime and endTime captured by their callbacks, so each picker checks its choice
 * against the other's last accepted value before displaying it. The filters are read from the
 * views' displayed text only when buttonOk is pressed.
 */
package com.ly.liyu.view.item1_home.h13_withdraw.search

import android.content.Intent
import android.os.Bundle
import com.ly.baselibrary.entity.NetTime
import com.ly.baselibrary.ui.picker.PickerTimeDialog
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h13_withdraw.dialog.SelectWithdrawStateDialog
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.view.string
import com.fennetra.ext.view.setDelayClickListener
import kotlinx.android.synthetic.main.withdraw_search_pre_activity.*

class WithdrawSearchPreActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.withdraw_search_pre_activity)
        initEvent()
    }

    private fun initEvent() {


        // Both are locals captured by the two picker callbacks; null means that date has not been
        // accepted yet, which skips the order check in the other picker.
        var startTime: NetTime? = null
        var endTime: NetTime? = null
        val dialog = PickerTimeDialog(
            getActivity(),
            object :
                PickerTimeDialog.NetTimeCallback {
                override fun ok(element: NetTime) {
                    if (endTime != null) {
                        // Rejects only a start strictly later than the end: picking the same
                        // moment as endTime gives a difference of 0 and is accepted. A rejected
                        // pick leaves startTime and the shown text unchanged.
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
            dialog.show()
            // Hides the soft keyboard while the picker is open.
            WindowUtil.hideSoft(getActivity())
        }
        val dialog2 = PickerTimeDialog(
            getActivity(),
            object :
                PickerTimeDialog.NetTimeCallback {
                override fun ok(element: NetTime) {
                    if (startTime != null) {
                        // Mirror of the start check: an end strictly earlier than startTime is
                        // rejected, and an equal value passes.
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
            dialog2.show()
            WindowUtil.hideSoft(getActivity())
        }
        val dialog3 = SelectWithdrawStateDialog(
            getActivity(),
            "liyu_withdraw_status"
        ) { index, item ->
            formStatus.text = item.name
            formStatus.tag = item.code
        }
        formStatus.setDelayClickListener {
            dialog3.show()
            WindowUtil.hideSoft(getActivity())
        }
        buttonOk.setDelayClickListener {
            ok()
        }
    }

    // Sends the text currently shown in each view, so the status goes out as its displayed name,
    // which WithdrawSearchResultActivity maps to a code.
    private fun ok() {
        startActivity(
            Intent(getActivity(), WithdrawSearchResultActivity::class.java)
                .putExtra("chnlSeqNo", formChnlSeqNo.string)
                .putExtra("startTime", textStartTime.string)
                .putExtra("endTime", textEndTime.string)
                .putExtra("status", formStatus.string)
        )
    }
}
