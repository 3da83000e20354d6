/*
 * Lists messages of type 4. Tapping an item opens IncomeInfoActivity with four extras taken from
 * the item: productId, orderId, customerId, and busiCode under the key "businessCode".
 */
package com.ly.liyu.view.item2_message.child

import android.content.Intent

import com.ly.liyu.view.item1_home.h4_income.info.IncomeInfoActivity
import com.ly.liyu.view.item2_message.MessageBean

class MessageIncomeActivity : BaseMessageChildActivity() {

    override fun getType() = 4

    override fun getTitleString() = "进件"

    override fun onItemClick(bean: MessageBean) {
        startActivity(
            Intent(
                getActivity(),
                IncomeInfoActivity::class.java
            ).putExtra("productId", bean.productId)
                .putExtra("orderId", bean.orderId)
                .putExtra("customerId", bean.customerId)
                .putExtra("businessCode", bean.busiCode)
        )
    }
}
