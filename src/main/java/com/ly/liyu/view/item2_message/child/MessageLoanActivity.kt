package com.ly.liyu.view.item2_message.child

import android.content.Intent

import com.ly.liyu.view.item1_home.h7_loan.LoanActivity
import com.ly.liyu.view.item2_message.MessageBean

class MessageLoanActivity : BaseMessageChildActivity() {


    // 6 is the visit type (MessageVisitActivity); 5 is the type left for loans
    override fun getType() = 5
    override fun getTitleString() = "放款"
    /**
     * Opens the loan screen without any data from the clicked item.
     */
    override fun onItemClick(bean: MessageBean) {
        startActivity(Intent(getActivity(), LoanActivity::class.java))
    }
}
