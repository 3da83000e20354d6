/*
 * Hosts a web page for choosing a model and returns the choice to the calling activity as its
 * result. The page calls close() or setModelSelectData() through the "baseJavascript" bridge.
 * Bridge methods run off the main thread, so they post messages to a Handler, and handleMessage
 * finishes the activity on the main thread. A selection returns RESULT_OK with brand, series and a
 * serialized ModelInfo. close finishes without setting a result.
 */
package com.ralrevel.common_eval_sdk.component.select_car

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.core.Constants
import com.ralrevel.common_eval_sdk.util.setVisible

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

class CVCarModelSelectorActivity : AppCompatActivity(), Handler.Callback {

    companion object {
        private const val MSG_CLOSE = 1
        private const val MSG_MODEL_SELECTED = 2
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper.
     */
    private val handler = Handler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_eval_sdk_activity_cvcar_model_selector)
        initWebSet()
        findViewById<WebView>(R.id.webView).loadUrl(Constants.KDJ + "cvModelSelector")
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSet() {
        val webSettings = findViewById<WebView>(R.id.webView).settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        //设置自适应屏幕，两者合用
        //将图片调整到适合webview的大小
        webSettings.useWideViewPort = true
        //缩放至屏幕的大小
        webSettings.loadWithOverviewMode = true
        //缩放操作
        webSettings.displayZoomControls = false //隐藏缩放按钮
        //Webview启用缩放功能
        webSettings.builtInZoomControls = true
        //Webview支持缩放
        webSettings.setSupportZoom(true)
        //允许访问文件
        webSettings.allowFileAccess = true
        //support DomStorage
        webSettings.domStorageEnabled = true
        //开启缓存功能
        webSettings.setAppCacheEnabled(true)
        webSettings.supportMultipleWindows()
        // 开启DatabaseStorage API
        webSettings.databaseEnabled = true
        webSettings.setGeolocationEnabled(true)
        //设置支持https http混合
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The bar is hidden once loading reaches 100 and shown for any lower value.
                findViewById<ProgressBar>(R.id.progressBar).setVisible(newProgress != 100)
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                super.onProgressChanged(view, newProgress)
            }
        }
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        // Page scripts reach this activity's @JavascriptInterface methods as
        // window.baseJavascript.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(this, "baseJavascript")
    }

    override fun handleMessage(msg: Message?): Boolean {
        if (msg?.what == MSG_MODEL_SELECTED) {
            // The Intent comes from setModelSelectData, which is the only sender of
            // MSG_MODEL_SELECTED.
            setResult(Activity.RESULT_OK, msg?.obj as Intent)
            finish()
        } else if (msg?.what == MSG_CLOSE) {
            finish()
        }
        // Returns true for every message, so the Handler never falls through to other handling.
        return true
    }

    /**
     * 关闭
     */
    @JavascriptInterface
    fun close() {
        Log.i("CVCarModelSelector", "close: ")
        handler.sendEmptyMessage(MSG_CLOSE)
    }

    /**
     * 获取选择的数据
     * @param json 数据
     */
    @JavascriptInterface
    fun setModelSelectData(json: String?) {
        Log.i("CVCarModelSelector", "setModelSelectData: $json")
        val intent = Intent()
        try {
            // If the JSON does not parse, the exception is printed and the Intent is still sent
            // with only the extras set before the failure.
            val jsonObject = JSONObject(json)
            val objData = jsonObject.optJSONObject("data")
            intent.putExtra("brand_id", objData.optString("brandId"))
            intent.putExtra("brand_name", objData.optString("brandName"))
            intent.putExtra("series_id", objData.optString("seriesId"))
            intent.putExtra("series_name", objData.optString("seriesName"))
            intent.putExtra("model_info", ModelInfo().apply {
                id = objData.optInt("modelId")
                name = objData.optString("modelName")
                // The year range comes from the top-level "date" object, not from "data". For
                // maxYear 2020 and minYear 2015, both the make and the registration ranges become
                // 2015–2020.
                val objDate = jsonObject.optJSONObject("date")
                val optMakeYear = objDate.optInt("maxYear")
                val optRegYear = objDate.optInt("minYear")
                this.maxMakeYear = optMakeYear
                this.minMakeYear = optRegYear
                this.maxRegYear = optMakeYear
                this.minRegYear = optRegYear
            } as Serializable)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Sent whether or not parsing succeeded, so the caller always receives RESULT_OK after
        // this call.
        Message.obtain(handler, MSG_MODEL_SELECTED, intent).sendToTarget()
    }

    override fun onDestroy() {
        // Dropping queued messages keeps a late close or selection from calling setResult or
        // finish after destruction.
        handler.removeCallbacksAndMessages(null)
        findViewById<WebView>(R.id.webView).destroy()
        super.onDestroy()
    }
}
