/*
 * Activity that only inflates the message info layout, with no data loading or click handling of
 * its own.
 */
package com.ly.liyu.view.item2_message

import android.os.Bundle

import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity

class MessageInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_info_activity)

    }
}
