/*
 * Lists messages of type 6. Tapping an item opens VisitInfoActivity and passes the item's orderId,
 * not its businessId, as the "id" extra.
 */
package com.ly.liyu.view.item2_message.child

import android.content.Intent

import com.ly.liyu.view.item1_home.h6_visit.VisitInfoActivity
import com.ly.liyu.view.item2_message.MessageBean

class MessageVisitActivity : BaseMessageChildActivity() {

    override fun getType() = 6
    override fun getTitleString() = "家访"
    override fun onItemClick(bean: MessageBean) {
        startActivity(
            Intent(getActivity(), VisitInfoActivity::class.java).putExtra(
                "id",
                bean.orderId
            )
        )
    }
}
