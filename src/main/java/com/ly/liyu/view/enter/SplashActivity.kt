/*
 * Shows a splash layout, then after 800 ms opens the protocol, login or main screen based on
 * UserModel and finishes itself.
 */
package com.ly.liyu.view.enter

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.MainActivity
import com.fennetra.ext.java.delay

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is started with FLAG_ACTIVITY_BROUGHT_TO_FRONT, it finishes at once
        // without setting a layout or routing.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return
        }
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.splash_activity)

        init()

    }

    private fun init() {
        delay(800) {
            // The protocol check comes first, so a user who has not accepted sees ProtocolActivity
            // even with a saved id.
            if (!UserModel.isProtocol) {
                startActivity(
                    Intent(this, ProtocolActivity::class.java)
                )
            } else if (UserModel.id.isEmpty()) {
                startActivity(
                    Intent(this, LoginActivity::class.java)
                )
            } else {
                startActivity(
                    Intent(this, MainActivity::class.java)
                )
            }
            // Finishing keeps the splash out of the back stack of whichever screen was opened.
            finish()
            WindowUtil.transAlphaIn(this)
        }
    }
}
