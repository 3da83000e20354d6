/*
 * Binds each WithdrawBean to one withdraw_item row, showing its serial number, withdrawal time,
 * amount and a status label. BaseQuickAdapter calls convert once per visible row with that row's
 * bean, and the status text and color both come from the bean itself.
 */
package com.ly.liyu.view.item1_home.h13_withdraw.adapter

import android.app.Activity
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h13_withdraw.bean.WithdrawBean

class WithdrawAdapter(
    list: MutableList<WithdrawBean>,
    val activity: Activity?
) : BaseQuickAdapter<WithdrawBean, BaseViewHolder>(R.layout.withdraw_item, list) {

    override fun convert(holder: BaseViewHolder, item: WithdrawBean) {
        holder.setText(R.id.textChnlSeqNo, item.chnlSeqNo) //流水号

        holder.setText(R.id.textWithdrawalTime, item.withdrawalTime)//提现时间

        // Two decimal places are always shown, so 12.5 becomes "12.50"; String.format uses the
        // default locale, so the decimal separator follows the device setting.
        val wcAplAmt: String = String.format("%.02f", item.wcAplAmt)
        holder.setText(R.id.textWcAplAmt, wcAplAmt) //提现金额

        // Text and color are both derived from the same status field with the same
        // case-insensitive matching, so an unknown status gets the fallback label and the fallback
        // color together.
        holder.setText(R.id.textStatusName, item.getStatusName()) //提现标签及文字
        holder.setTextColor(R.id.textStatusName, item.getStatusColor())
    }

    private fun initSign(view: TextView, signType: String?) {
        when (signType) {
            "1" -> {
                view.setBackgroundResource(R.drawable.sign_large_main_line_corner)
                view.setTextColor(0xff5084fe.toInt())
            }
            "2" -> {
                view.setBackgroundResource(R.drawable.sign_large_corner)
                view.setTextColor(0xff5084fe.toInt())
            }
            "3" -> {
                view.setBackgroundResource(R.drawable.sign_large_warn_corner)
                view.setTextColor(0xffff2222.toInt())
            }
            else -> {
                view.setBackgroundResource(R.drawable.sign_large_gray_corner)
                view.setTextColor(0xffb8bccc.toInt())
            }
        }
    }
}
