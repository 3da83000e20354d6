package com.ralrevel.common_eval_sdk.component

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.util.initToolBar
import com.ralrevel.common_eval_sdk.util.setVisible
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import kotlinx.android.synthetic.main.common_eval_sdk_activity_web.*

class SDKWebActivity : RxAppCompatActivity() {

    private var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_web)
        initWebSet()
        // Any exception from reading the extras or setting up the toolbar is ignored, and url
        // keeps whatever value it had already been given.
        try {
            url = intent.getStringExtra("url") ?:"http://"
            val getString=intent.getStringExtra("name")?:""
            initToolBar(getString)
        } catch (e: Exception) {
        }
        if (!url.toLowerCase().startsWith("http:")
                && !url.toLowerCase().startsWith("https:")
                && !url.toLowerCase().startsWith("ftp:")
                && !url.toLowerCase().startsWith("file:")) {
            url = "http://" + url
        }
        webView.loadUrl(url)
        // The extra is in dp and is converted to pixels for the top margin; 0 when absent.
        val top=intent.getIntExtra("top" ,0)
        (webView.layoutParams as FrameLayout.LayoutParams).topMargin= dp_Px(top)
    }

    private fun initWebSet() {
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setDisplayZoomControls(false)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setSupportZoom(true)
        webSettings.allowFileAccess = true
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.supportMultipleWindows()
        webSettings.databaseEnabled = true
        // Geolocation data is stored in a private app directory named "database".
        webSettings.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        webSettings.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= 21) {
            // Only applied on API 21 and above, where the setting exists.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is hidden once progress reaches 100 and shown for every other value.
                progressBar.setVisible(newProgress != 100)
                progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }

        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(WebViewClient())


    }
    // Uses the system display density and truncates, e.g. 25 dp at density 1.5 gives 37.5, stored
    // as 37 px.
    fun dp_Px(dp: Int):Int{//dp转px
        val scale = Resources.getSystem().displayMetrics.density
        val px = (dp  * scale).toInt()
        return px
    }
    // When there is no history left, finish() is called and the key event still goes on to the
    // default handler.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()//返回上个页面
                return true
            } else {
                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
