/*
 * Lists messages of type 7. Tapping an item opens BigDataInfoActivity and passes the item's
 * businessId as the "id" extra.
 */
package com.ly.liyu.view.item2_message.child

import android.content.Intent

import com.ly.liyu.view.item1_home.h1_bigdata.BigDataInfoActivity
import com.ly.liyu.view.item2_message.MessageBean

class MessageBigdataActivity : BaseMessageChildActivity() {
    override fun getType() = 7
    override fun getTitleString() = "大数据"
    override fun onItemClick(bean: MessageBean) {
        startActivity(Intent(getActivity(), BigDataInfoActivity::class.java).putExtra(
            "id",
            bean.businessId
        ))
    }
}
