/*
 * Binds each LoanBean to one loan_item row: convert fills the title figures, then shows one of
 * four step layouts and links the edit fields back to the bean. The choice of step and of
 * listeners is read from static state on LoanActivity, so all rows follow the same status. Rows
 * are recycled, so each bind first resets visibility and listeners before it writes new values.
 */
package com.ly.liyu.view.item1_home.h7_loan

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R
import com.fennetra.ext.view.addTextAfterListener
import com.fennetra.ext.view.clearTextChangedListener
import kotlinx.android.synthetic.main.loan_item.view.*

class LoanAdapter(list: MutableList<LoanBean>)
    : BaseQuickAdapter<LoanBean, BaseViewHolder>(R.layout.loan_item, list) {
    // The title part has to be bound before the step part, because the step part finishes by
    // attaching the listeners that write back into this bean.
    override fun convert(holder: BaseViewHolder, bean: LoanBean) {
        initTitlePart(holder, bean)
        initRequireMoneyPart(holder, bean)
    }

    // Each label is copied straight from the bean's string, with no formatting.
    private fun initTitlePart(holder: BaseViewHolder, bean: LoanBean) {
        holder.itemView.apply {
            institutionName.text = bean.institutionName
            paybackAmount.text = bean.paybackAmount
            totalDeductFeeApp.text = bean.totalDeductFeeApp
            loanAmount.text = bean.loanAmount
            canReleasedAmount.text = bean.canReleasedAmount
        }
    }

    // All four steps are hidden first, because a recycled view keeps the visibility from its last
    // bind and could otherwise show two steps at once.
    private fun initRequireMoneyPart(holder: BaseViewHolder, bean: LoanBean) {
        holder.setVisible(R.id.layoutStep1, false)
        holder.setVisible(R.id.layoutStep2, false)
        holder.setVisible(R.id.layoutStep3, false)
        holder.setVisible(R.id.layoutStep4, false)
        // Only the step layout matching the current status is shown
        if ((LoanActivity.status != LoanActivity.ORDER_INITIAL && LoanActivity.status != LoanActivity.ORDER_COMPLETED) || !LoanActivity.initInputRequeryMoneyStatus) {
            // If the status is ORDER_INITIAL or ORDER_COMPLETED but initInputRequeryMoneyStatus is
            // false, none of these branches match, so no step layout is shown.
            if (LoanActivity.status == LoanActivity.ORDER_SEND_REQUEST) {
                holder.setVisible(R.id.layoutStep2, true)
                holder.itemView.textRequireMoney2.text = bean.requiredAmount
            } else if (LoanActivity.status == LoanActivity.ORDER_WAITING_AUDIT && !LoanActivity.needAuditInputRequeryMoneyStatus
                || LoanActivity.status == LoanActivity.ORDER_BACK_MODIFY) {
                // Step 3 is read-only. It is used while waiting for audit without the audit-input
                // flag, or when the order is sent back for changes.
                holder.setVisible(R.id.layoutStep3, true)
                holder.itemView.apply {
                    textRequireMoney3.text = bean.requiredAmount
                    applyAmountL3.text = bean.applyAmount
                    thisTimeLoanAmountL3.text = bean.thisTimeLoanAmount
                }
            } else if (LoanActivity.status == LoanActivity.ORDER_WAITING_AUDIT && LoanActivity.needAuditInputRequeryMoneyStatus) {
                // Step 4 puts the required amount into editModify, so the user can change it while
                // the order waits for audit.
                holder.setVisible(R.id.layoutStep4, true)
                holder.itemView.apply {
                    editModify.setText(bean.requiredAmount)
                    applyAmountL4.text = bean.applyAmount
                    thisTimeLoanAmountL4.text = bean.thisTimeLoanAmount
                }
            }
        } else {
            holder.setVisible(R.id.layoutStep1, true)
        }

        // The listeners are cleared before setText, so filling a recycled row does not fire a
        // listener that still points at its previous bean.
        holder.itemView.editText.clearTextChangedListener()
        holder.itemView.editModify.clearTextChangedListener()
        // editModify always gets requiredAmount, even when step 4 is hidden, so its text matches
        // the bean.
        holder.itemView.editText.setText(bean.orderInitialInput)
        holder.itemView.editModify.setText(bean.requiredAmount)

        if (LoanActivity.status == LoanActivity.ORDER_INITIAL || LoanActivity.status == LoanActivity.ORDER_COMPLETED) {
            // Typed text is stored in orderInitialInput, so the input survives when the row
            // scrolls away and is bound again.
            holder.itemView.editText.addTextAfterListener() { bean.orderInitialInput = it }
        }
        if (LoanActivity.status == LoanActivity.ORDER_WAITING_AUDIT) {
            // While waiting for audit, edits overwrite requiredAmount, the same value that steps 2
            // and 3 show.
            holder.itemView.editModify.addTextAfterListener() { bean.requiredAmount = it }
        }
    }
}
