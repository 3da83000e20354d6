/*
 * Screen shown while the device is offline. A timer checks connectivity every second, starting one
 * second after creation, and closes the screen once a network is available. The timer is stopped
 * when the screen is destroyed.
 */
package com.ly.liyu.view.base

import android.os.Bundle

import com.ly.baselibrary.actor.async.AsyncTimer
import com.ly.baselibrary.model.CacheModel
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.App
import com.ly.liyu.R
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.timer

class NetErrorActivity : BaseActivity() {
    private var netTimer: AsyncTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.net_error_activity)
        netTimer = timer(1000L, 1000L) {
            val net = SysUtil.isNet(App.app)
            if (net) {
                finish()
            }
        }
    }

    override fun onPause() {
        // Stamps the time this screen was last paused, in milliseconds, into the shared cache
        // model.
        CacheModel.lastNetError = System.currentTimeMillis()
        super.onPause()
    }

    override fun onDestroy() {
        netTimer?.stop()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        WindowUtil.transQuick(activity)
    }

}
