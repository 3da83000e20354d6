/*
 * Lists messages of type 2. Tapping an item opens one of two detail screens, chosen by the item's
 * isEpd flag.
 */
package com.ly.liyu.view.item2_message.child

import android.content.Intent

import com.ly.liyu.view.item1_home.h2_found.epd.EpdInfoActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundInfoActivity
import com.ly.liyu.view.item2_message.MessageBean

class MessageFoundActivity : BaseMessageChildActivity() {
    override fun getType() = 2
    override fun getTitleString() = "银行征信"
    override fun onItemClick(bean: MessageBean) {
        // When isEpd is true the item opens EpdInfoActivity, and otherwise FoundInfoActivity. Both
        // receive busiCode under the same "id" extra key.
        if (bean.isEpd) {
            startActivity(
                Intent(getActivity(), EpdInfoActivity::class.java).putExtra("id", bean.busiCode)
            )
        } else {
            startActivity(
                Intent(
                    getActivity(),
                    FoundInfoActivity::class.java
                ).putExtra("id", bean.busiCode)
            )
        }

    }
}
