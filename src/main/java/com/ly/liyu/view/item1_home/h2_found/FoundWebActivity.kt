/*
 * Hosts a WebView that opens a URL passed in the launching Intent. It adds a title bar with a
 * share action and a popup menu, and gives the page a JavaScript bridge. onCreate reads the
 * extras, normalises the URL, configures the WebView through initWebSet and only then loads it.
 * The WebViewClient records each started page in pageUrl, which the bridge's getUserInfo reads
 * from its own thread to decide whether to hand out credentials. Downloads from both the WebView's
 * download listener and the page's download call go through downloadFile, while onRestart, onStop
 * and the back key tie the page to the activity lifecycle.
 */
package com.ly.liyu.view.item1_home.h2_found

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.entity.ProgressCallBack
import com.ly.baselibrary.entity.StringCallBack
import com.ly.baselibrary.httpGetFile
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.dialog.PopupCenterLister
import com.ly.baselibrary.ui.dialog.ProgressHorizontalDialog
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.util.ColorUtil
import com.ly.baselibrary.util.FileUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.util.WindowUtil
import com.ly.liyu.R
import com.ly.liyu.view.item1_home.h2_found.epd.EpdCompleteActivity
import com.ly.liyu.view.item1_home.h2_found.old.FoundCompleteActivity
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.setOnDownListener
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json

import kotlinx.android.synthetic.main.found_web_activity.*

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class FoundWebActivity : BaseActivity() {
    private var url = ""
    /**
     * Title from the "name" extra; while it is empty, page titles from onReceivedTitle are shown
     * instead.
     */
    private var title = ""
    /**
     * String from the "data" extra, passed on unchanged to the completion screen opened from the
     * popup menu.
     */
    private var data = ""
    // The page now shown, set when it starts loading; JavaScript bridge calls arrive off the main thread.
    @Volatile private var pageUrl = ""

    /**
     * Chooses the completion screen the popup opens: EpdCompleteActivity when true,
     * FoundCompleteActivity otherwise.
     */
    private var isEpd = false
    /**
     * Forwarded as the "type" extra to whichever completion screen is opened.
     */
    private var type = 0

    /**
     * Order matters here: extras are read and url normalised before use, setContentView precedes
     * initWebSet and every synthetic view access, and the JavaScript interface is added before
     * loadUrl so the first page already sees baseJavascript.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra("url") ?: ""
        title = intent.getStringExtra("name") ?: ""
        isEpd = intent.getBooleanExtra("isEpd", false)
        type = intent.getIntExtra("type", 0)
        data = intent.getStringExtra("data") ?: ""
        if (!url.toLowerCase().startsWith("http:")
                && !url.toLowerCase().startsWith("https:")
                && !url.toLowerCase().startsWith("ftp:")
                && !url.toLowerCase().startsWith("file:"))
            url = "http://$url"
        WindowUtil.topBarTextLight(activity)
        WindowUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark))
        setContentView(R.layout.found_web_activity)
        initWebSet()
        titleView.setTitle(title)
        titleView.setRightImageListener {
            // Shares the URL the WebView currently shows, which after navigation can differ from
            // the launch url.
            SysUtil.shareText(activity, webView.url)
        }
        imageArrow.setColorFilter(ColorUtil.getColor(activity, R.color.white))
        // The menu has a single entry, so the index and bean passed to the callback are not
        // consulted.
        val popupLister = PopupCenterLister(activity, arrayListOf("征信信息"), PopupCenterLister.PopupCallback { i, bean ->
            if (isEpd)
                startActivity(Intent(activity, EpdCompleteActivity::class.java)
                        .putExtra("isInfo", true)
                        .putExtra("type", type)
                        .putExtra("data", data))
            else
                startActivity(Intent(activity, FoundCompleteActivity::class.java)
                        .putExtra("isInfo", true)
                        .putExtra("type", type)
                        .putExtra("data", data))
        })
        imageArrow.setOnDownListener {
            popupLister.show(imageArrow, 0, 0)
        }
        // Pages reach these methods as window.baseJavascript, e.g.
        // baseJavascript.jump('{"url":"..."}').
        webView.addJavascriptInterface(baseJavascript, "baseJavascript")
        webView.loadUrl(url)
    }

    /**
     * onRestart runs only when the activity returns from being stopped, so the page's
     * window.doOnStart follows an earlier doOnStop call; the result goes to a callback that
     * ignores it.
     */
    override fun onRestart() {
        super.onRestart()
        webView.evaluateJavascript("javascript:window.doOnStart()", OnRestartCallback)
    }

    /**
     * Tells the page it is hidden through window.doOnStop; the returned value is discarded by
     * OnStopCallback.
     */
    override fun onStop() {
        super.onStop()
        webView.evaluateJavascript("javascript:window.doOnStop()", OnStopCallback)
    }

    /**
     * Configures settings, both clients and the download listener on webView; it relies on
     * setContentView having run, since webView is a synthetic view reference.
     */
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initWebSet() {
        val webSet = webView.settings
        //支持javascript
        webSet.javaScriptEnabled = true
        webSet.javaScriptCanOpenWindowsAutomatically = true
        //设置自适应屏幕，两者合用
        webSet.useWideViewPort = true  //将图片调整到适合webView的大小
        webSet.loadWithOverviewMode = true // 缩放至屏幕的大小

        //缩放操作
        webSet.displayZoomControls = false
        webSet.builtInZoomControls = true
        webSet.setSupportZoom(true)
        webSet.allowFileAccess = true
        webSet.domStorageEnabled = true //支持DOM storage API

        webSet.setAppCacheEnabled(true)
        webSet.supportMultipleWindows()
        webSet.databaseEnabled = true
        webSet.setGeolocationDatabasePath(getDir("database", 0).getPath())
        webSet.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, HTTP subresources are blocked when the page itself is loaded over
            // HTTPS.
            webSet.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.webChromeClient = object : WebChromeClient() {
            // The bar stays visible for every value below 100 and is hidden only at exactly 100.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.setVisible(newProgress != 100)
                progressBar.progress = newProgress
                super.onProgressChanged(view, newProgress)
            }

            // A non-empty title from the Intent always wins; when none was given, each later
            // page's title replaces the previous one.
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (title != null)
                    if (this@FoundWebActivity.title.isEmpty())
                        titleView.setTitle(title)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            // Links whose extension, as FileUtil.getExtension returns it, is jpg, png or jpeg open
            // in PhotoActivity and are consumed by returning true; every other URL gets the
            // default handling.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                LogUtil.d("shouldOverrideUrlLoading:" + url)
                if ("jpg" == FileUtil.getExtension(url)
                        || "png" == FileUtil.getExtension(url)
                        || "jpeg" == FileUtil.getExtension(url)) {
                    startActivity(Intent(activity, PhotoActivity::class.java)
                            .putExtra("url", url))
                    WindowUtil.transScaleIn(activity)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Runs for each main-frame load; pageUrl is volatile so bridge calls on the JavaScript
            // thread see the latest value, and a null url is stored as an empty string.
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                LogUtil.d("onPageStarted:" + url)
                pageUrl = url ?: ""
                super.onPageStarted(view, url, favicon)
            }

            override fun onLoadResource(view: WebView, url: String?) {
                LogUtil.d("onLoadResource:" + url)
                super.onLoadResource(view, url)
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                LogUtil.d("onPageCommitVisible:" + url)
                super.onPageCommitVisible(view, url)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                LogUtil.d("shouldInterceptRequest")
                return super.shouldInterceptRequest(view, request)
            }

            // Only main-frame failures replace the page with about:blank; failed images or scripts
            // are just logged. Because onKeyDown treats about:blank specially, back on the blank
            // page closes the screen.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LogUtil.d("onReceivedError")
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= 21 && request.isForMainFrame) {
                    // 主页面出错时加载空白页
                    view.loadUrl("about:blank")
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                LogUtil.d("onReceivedHttpError")
                super.onReceivedHttpError(view, request, errorResponse)
                // Only 404 and 500 on the main frame switch to the blank page; other statuses such
                // as 403 or 503 leave the server's response shown.
                if (Build.VERSION.SDK_INT >= 21 && (404 == errorResponse.statusCode || 500 == errorResponse.statusCode) && request.isForMainFrame) {
                    // 主页面出错时加载空白页
                    view.loadUrl("about:blank")
                }
            }

            override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
                LogUtil.d("onFormResubmission")
                super.onFormResubmission(view, dontResend, resend)
            }

            // Every SSL error cancels the load; the user sees nothing and the only trace is the
            // log line.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LogUtil.d("onReceivedSslError")
                handler.cancel()
            }

            override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
                LogUtil.d("onReceivedClientCertRequest")
                super.onReceivedClientCertRequest(view, request)
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                LogUtil.d("onReceivedHttpAuthRequest")
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }

            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
                LogUtil.d("shouldOverrideKeyEvent")
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                // The logged url is the activity's launch url field, not a value from this
                // callback.
                LogUtil.d("onScaleChanged:" + url)
                super.onScaleChanged(view, oldScale, newScale)
            }

            override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) {
                LogUtil.d("onReceivedLoginRequest")
                super.onReceivedLoginRequest(view, realm, account, args)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                LogUtil.d("onPageFinished:" + url)
                super.onPageFinished(view, url)
            }
        }
        // Only the URL is forwarded; user agent, content disposition, MIME type and length are
        // dropped.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> downloadFile(url) }
    }

    /**
     * Asks for storage permission, then confirms with a dialog that shows the URL percent-decoded,
     * while the request uses the undecoded url0. For example "a%20b.pdf" is shown as "a b.pdf" but
     * fetched as given, and if decoding throws the raw string is shown. The file is saved under
     * FileUtil.basePath + "webDownload/". On success the saved path s is shared and on error the
     * dialog only closes; denied permission does nothing.
     */
    fun downloadFile(url0: String) {
        PermissionUtil.request(activity, PermissionUtil.Permission.STORAGE, object : PermissionUtil.PermissionCallback {
            override fun ok() {
                var url = url0
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (e: UnsupportedEncodingException) {
                } catch (e: IllegalArgumentException) {
                }
                UIDialog.show(activity, "是否确认下载", url, object : CallBack {
                    override fun run() {
                        val dialog = ProgressHorizontalDialog(activity)
                        dialog.show()
                        dialog.setTitle("正在下载\n" + url)
                        httpGetFile(url0)
                                .save(FileUtil.basePath + "webDownload/")
                                .error(object : StringCallBack {
                                    override fun logic(s: String) {
                                        dialog.cancel()
                                    }
                                })
                                .progress(object : ProgressCallBack {
                                    override fun onChange(totalSize: Long, progress: Long) {
                                        dialog.setProgress(totalSize, progress)
                                    }
                                })
                                .ok(object : StringCallBack {
                                    override fun logic(s: String) {
                                        dialog.cancel()
                                        SysUtil.shareFile(activity, File(s))
                                    }
                                })
                    }
                })
            }

            override fun error() {

            }
        })
    }

    /**
     * 设置回退
     * 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back steps through WebView history unless the current page is about:blank; when there is
        // no history or the blank page is showing, the activity finishes, and the key event still
        // reaches super.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
            if (webView.canGoBack() && webView.url != "about:blank") {        //可后退且当前不是空白页
                webView.goBack()   //后退
                return true    //已处理
            } else { // 关闭当前页面

                finish()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * webView 代理
     */
    var baseJavascript: Any = BaseJavascript(this)

    /**
     * These receivers are empty, so the values returned by doOnStart and doOnStop are discarded.
     */
    private object OnRestartCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private object OnStopCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    private class BaseJavascript(activity: FoundWebActivity) {
        var activity: FoundWebActivity? = activity;

        /**
         * Expects JSON carrying a "url" key and opens another FoundWebActivity with only that
         * extra, so the new screen has no name, type or data and takes its title from the page.
         */
        @JavascriptInterface
        fun jump(jsonString: String) {
            activity?.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    activity!!.startActivity(Intent(activity!!.activity, FoundWebActivity::class.java)
                            .putExtra("url", json.optString("url")))
                }
            }
        }

        /**
         * Same as jump, but finishes this screen after starting the next one, so back does not
         * return here.
         */
        @JavascriptInterface
        fun jumpCloseBefore(jsonString: String) {
            activity?.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    activity!!.startActivity(Intent(activity!!.activity, FoundWebActivity::class.java)
                            .putExtra("url", json.optString("url")))
                    activity!!.finish()
                }
            }
        }

        /**
         * Closes this screen whatever WebView history remains.
         */
        @JavascriptInterface
        fun closeWebView() {
            activity?.runOnUiThread {
                activity!!.finish()
            }
        }

        // Only the server's own pages (same host and port as BASE_REPORT) get the user's token.
        @JavascriptInterface
        fun getUserInfo(): String {
            if (Uri.parse(activity?.pageUrl ?: "").authority != Uri.parse(BASE_REPORT).authority) return Json().toString()
            // Returned synchronously so page scripts get the value at once; the Authorization key
            // carries the stored token.
            return Json().put("user_id", UserModel.getId())
                    .put("user_tel", UserModel.getPhone())
                    .put("device_id", SharedManager.getString("device_id"))
                    .put("Authorization", SharedManager.getString("token")).toString()
        }

        /**
         * Reads "url" from the JSON and runs the same permission, confirm and download flow as the
         * WebView's download listener.
         */
        @JavascriptInterface
        fun download(jsonString: String) {
            activity?.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    activity!!.downloadFile(json.optString("url"))
                }
            }
        }

        @JavascriptInterface
        fun toast(msg: String) {
            activity?.runOnUiThread {
                activity!!.toast(msg)
            }
        }
    }
}
