/*
 * Shows the user agreement screen before login: two links open WebActivity with a title and a page
 * under BASE_REPORT, and the confirm button records acceptance and opens LoginActivity.
 * UserModel.id is cleared whenever this screen is created.
 */
package com.ly.liyu.view.enter

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.net.WebActivity
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import kotlinx.android.synthetic.main.protocol_activity.*

class ProtocolActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtil.topBarAlpha(this)
        setContentView(R.layout.protocol_activity)

        // With the id empty, SplashActivity sends the user to login instead of MainActivity.
        UserModel.id = ""

        initEvent()

    }

    private fun initEvent() {
        buttonLink1.setOnClickListener {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("name", "示例平台用户使用协议")
                    .putExtra("url", BASE_REPORT + "/assets/user-agreement.html")
            )
        }
        buttonLink2.setOnClickListener {
            startActivity(
                Intent(this, WebActivity::class.java)
                    .putExtra("name", "隐私政策")
                    .putExtra("url", BASE_REPORT + "/assets/privacy-agreement.html")
            )
        }
        buttonOk.setOnClickListener {
            ok()
        }
    }

    private fun ok() {
        // With this flag set, SplashActivity no longer routes to this screen.
        UserModel.isProtocol = true
        startActivity(
            Intent(this, LoginActivity::class.java)
        )
        // Finishing removes this screen from the back stack, so Back from login does not return
        // here.
        finish()
        WindowUtil.transAlphaIn(this)
    }


}
