/*
 * Gates SDK use behind an access token and, on first start, an app-signature check, then routes to
 * the requested SDK screen. With the first-init extra it shows its own layout, verifies the
 * signature, fetches the token and opens a detail, list or main screen from the page key.
 * Otherwise it runs as a dialog-themed window with a loading dialog and only fetches the token.
 * Success reports to the shared core callback and finishes. Failure shows a retry dialog and
 * forwards the error code to that same callback.
 */
package com.ralrevel.common_eval_sdk.packages.main

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.core.KDJCore
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ralrevel.common_eval_sdk.model.EvalMessageBean
import com.ralrevel.common_eval_sdk.packages.list.SDKListLogic
import com.ralrevel.common_eval_sdk.util.AccessTokenHelp
import com.ralrevel.common_eval_sdk.util.ActivityHelp
import com.ralrevel.common_eval_sdk.util.errorDialog
import com.ralrevel.common_eval_sdk.util.isNull
import com.pelvivia.signchecker.SignChecker
import com.ralrevel.common_eval_sdk.R

class InitActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_FIRST = "first_init"
        const val EXTRA_PAGE_KEY = "page_key"
    }

    private val firstInit: Boolean by lazy {
        this.intent.getBooleanExtra(EXTRA_FIRST, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate for the dialog style to apply to the
        // window.
        if (!firstInit) {
            this.setTheme(R.style.common_eval_sdk_DialogActivity)
        }
        super.onCreate(savedInstanceState)
        if (firstInit) {
            this.setContentView(R.layout.common_eval_sdk_activity_init)
            this.localAuthentication()
        } else {
            // The loading dialog is created only in this branch, so in first-init mode it stays
            // null and the show and dismiss calls in getAccessToken do nothing.
            this.loadingDialog = LoadingDialog(this).apply {
                setCancelable(false)
                setMessage("获取Token...")
                show()
            }
            this.getAccessToken()
        }
    }

    private fun localAuthentication() {
        val result = SignChecker(signPath = "che300/vin_android.sign")
            .verify(KDJSdk.instance.context)
        // code 1 means the signature check passed
        if (result.code == 1) {
            this.getAccessToken()
        } else {
            // Retrying checks the signature again; only a passed check goes on to the token.
            this.errorDialog("初始化SDK失败", result.message) { this.localAuthentication() }
        }
    }

    /**
     * The intent extra takes precedence; the page key stored in the core params is used only when
     * the extra fails the isNull check.
     */
    private fun getPageKey(): String? {
        var pageKey = this.intent.getStringExtra(EXTRA_PAGE_KEY)
        if (!pageKey.isNull()) {
            return pageKey
        }
        pageKey = KDJSdk.instance.core.params?.pageKey
        return pageKey
    }

    private fun getAccessToken() {
        val kdjCore: KDJCore = KDJSdk.instance.core
        this.loadingDialog?.show()
        AccessTokenHelp.getAccessToken(this, object : KDJCallback {
            override fun success() {
                this@InitActivity.loadingDialog?.dismiss()
                this@InitActivity.next()
            }

            // Each failed attempt forwards its code to the host callback and also offers a retry,
            // so repeated failures report repeatedly.
            override fun error(code: Int, msg: String) {
                this@InitActivity.loadingDialog?.dismiss()
                this@InitActivity.showMsg(msg)
                kdjCore.callback?.error(code, msg)
            }
        })
    }

    private fun next() {
        val kdjCore: KDJCore = KDJSdk.instance.core

        // Routing happens only in first-init mode; the dialog-themed mode just reports success and
        // closes.
        if (firstInit) {
            val pageKey = this@InitActivity.getPageKey()
            try {
                // A missing page key is turned into an exception on purpose, so it lands in the
                // same fallback as a key the bean cannot handle: the main screen opens with
                // whatever key was found.
                val bean = EvalMessageBean(pageKey ?: throw NullPointerException())
                // A type other than these two opens no screen here, yet success is still reported
                // below.
                when (bean.type) {
                    "detail" -> {
                        SDKListLogic.toNetItem(this@InitActivity, bean.status, bean.order_id)
                    }
                    "list" -> {
                        SDKListLogic.toList(this@InitActivity, bean.status)
                    }
                }
            }catch (e : Exception){
                ActivityHelp.startMain(this, false, pageKey)
            }
        }

        kdjCore.callback?.success()
        this@InitActivity.finish()
    }

    private fun showMsg(msg: String) {
        this.errorDialog("初始化SDK失败", msg) {
            this@InitActivity.getAccessToken()
        }
    }

    /**
     * Stays null unless the activity was started without the first-init flag.
     */
    private var loadingDialog: LoadingDialog? = null
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Consuming the back key means the user cannot close this window while the token request
        // or the error dialog is pending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        loadingDialog?.dismiss()
        // The core callback is shared state, so clearing it stops later code from reaching this
        // host listener until something sets it again.
        KDJSdk.instance.core.callback = null
        super.onDestroy()
    }
}
