/*
 * Hosts a WebView that loads a URL passed in the launching Intent, with a title bar, a progress
 * bar, and a JavaScript bridge that pages reach under the name "baseJavascript". onCreate
 * normalizes the URL, reads hiddenTitle from its query string, and configures settings and clients
 * through initWebSet before loading. The WebViewClient records each starting page in pageUrl, and
 * the bridge's getUserInfo compares that against BASE_REPORT before it returns user data. Image
 * links open PhotoActivity instead of loading in place. Downloads from the page or the bridge go
 * through downloadFile, which asks for storage permission, confirms, then saves and shares the
 * file.
 */
package com.ly.baselibrary.net

import android.annotation.SuppressLint
import android.content.Context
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
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.ly.baselibrary.BASE_REPORT
import com.ly.baselibrary.R
import com.ly.baselibrary.httpGetFile
import com.ly.baselibrary.actor.SharedManager
import com.ly.baselibrary.entity.CallBack
import com.ly.baselibrary.model.UserModel
import com.ly.baselibrary.ui.TitleView
import com.ly.baselibrary.ui.dialog.ProgressHorizontalDialog
import com.ly.baselibrary.ui.dialog.UIDialog
import com.ly.baselibrary.ui.photoview.PhotoActivity
import com.ly.baselibrary.util.FileUtil
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.SysUtil
import com.ly.baselibrary.util.WindowUtil
import com.fennetra.baselibrary.kot.base.BaseActivity
import com.fennetra.ext.java.safe
import com.fennetra.ext.view.setVisible
import com.fennetra.json.Json

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale

@SuppressLint("NewApi", "WrongConstant")
class WebActivity : BaseActivity() {

    /**
     * Read once in onCreate from the URL's hiddenTitle query parameter. When true, the title bar
     * is hidden, status bar styling is skipped, and the progress bar never shows.
     */
    private var hiddenTitle = false
    private var url = ""
    /**
     * The Intent's "name" extra. While it is empty, onReceivedTitle shows the page's own title
     * instead.
     */
    private var title = ""
    // The page now shown, set when it starts loading; JavaScript bridge calls arrive off the main thread.
    @Volatile internal var pageUrl = ""

    /**
     * Registered with the WebView in onCreate before loadUrl, so the first page can already call
     * it. Assigning a new value after onCreate does not change what the WebView exposes.
     */
    var baseJavascript: Any = BaseJavascript(this)

    class BaseJavascript(private val activity: WebActivity) {

        /**
         * WEB 端调用 打开新的页面
         */
        @JavascriptInterface
        fun jump(jsonString: String) {
            activity.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    // Opens another WebActivity on top and leaves this one in the back stack. No
                    // "name" extra is passed, so the new screen takes its title from the loaded
                    // page.
                    activity.startActivity(Intent(activity.activity, WebActivity::class.java)
                            .putExtra("url", json.optString("url")))
                }
            }
        }

        /**
         * WEB 端调用 关闭当前activity，打开新的 activity
         */
        @JavascriptInterface
        fun jumpCloseBefore(jsonString: String) {
            activity.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    activity.startActivity(Intent(activity.activity, WebActivity::class.java)
                            .putExtra("url", json.optString("url")))
                    // Finishing after startActivity means the new page replaces this one, and back
                    // will not return here.
                    activity.finish()
                }
            }
        }

        /**
         * WEB 端调用 关闭当前activity
         */
        @JavascriptInterface
        fun closeWebView() {
            activity.runOnUiThread {
                activity.finish()
            }
        }


        /**
         * WEB 端调用 获取本地数据，只给服务器自己的页面（主机和端口与 BASE_REPORT 相同）
         */
        @JavascriptInterface
        fun getUserInfo(): String {
            if (Uri.parse(activity.pageUrl).authority != Uri.parse(BASE_REPORT).authority) return Json().toString()
            // Returned synchronously to the calling script as JSON text holding the user id,
            // phone, stored device_id and token.
            return Json()
                    .put("user_id", UserModel.id)
                    .put("user_tel", UserModel.phone)
                    .put("device_id", SharedManager.getString("device_id"))
                    .put("Authorization", SharedManager.getString("token"))
                    .toString()
        }

        /**
         * WEB 端下载文件
         */
        @JavascriptInterface
        fun download(jsonString: String) {
            activity.runOnUiThread {
                safe {
                    val json = Json(jsonString)
                    val url = json.optString("url")
                    // downloadFile requests permissions and shows dialogs, which is why this call
                    // is posted to the UI thread.
                    activity.downloadFile(url)
                }
            }
        }

        /**
         * WEB 端 提示消息
         */
        @JavascriptInterface
        fun toast(msg: String) {
            activity.runOnUiThread {
                activity.toast(msg)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = intent.getStringExtra("url") ?: ""
        title = intent.getStringExtra("name") ?: ""
        // Runs before any scheme prefix is added, reading the url field as it came in. A missing
        // parameter yields "", which toBoolean turns into false. For example,
        // "...?a=1&hiddenTitle=true" gives true.
        hiddenTitle = getParamValue("hiddenTitle").toBoolean()
        val lowerCase = url.lowercase(Locale.getDefault())
        if (!lowerCase.startsWith("http:") && !lowerCase.startsWith("https:") && !lowerCase.startsWith("ftp:") && !lowerCase.startsWith("file:")) {
            url = "http://$url"
        }
        // Status bar color and light text are applied only when the title bar will be visible.
        if (!hiddenTitle) {
            WindowUtil.topBarTextLight(activity)
            WindowUtil.setStatusBarColor(activity, ContextCompat.getColor(activity, R.color.colorPrimaryDark))
        }
        setContentView(R.layout.web_activity)
        // Must follow setContentView, because initWebSet looks up the WebView and the progress bar
        // by id.
        initWebSet()
        findViewById<TitleView>(R.id.titleView).setVisible(!hiddenTitle)
        findViewById<TitleView>(R.id.titleView).setTitle(title)
        findViewById<TitleView>(R.id.titleView).setRightImageListener {
            // Shares the WebView's current url, which can differ from the url field after in-page
            // navigation or redirects.
            SysUtil.shareText(activity, findViewById<WebView>(R.id.webView).url)
        }
        // The second argument is the global name pages use, as in
        // window.baseJavascript.getUserInfo().
        findViewById<WebView>(R.id.webView).addJavascriptInterface(baseJavascript, "baseJavascript")
        findViewById<WebView>(R.id.webView).loadUrl(url)
    }

    override fun onRestart() {
        super.onRestart()
        // 执行 WEB 端方法
        findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:window.doOnStart()") {}
    }

    override fun onStop() {
        super.onStop()
        // 执行 WEB 端方法
        findViewById<WebView>(R.id.webView).evaluateJavascript("javascript:window.doOnStop()") {}
    }

    fun getParamValue(name: String): String {
        val params = url.substring(url.indexOf("?") + 1).split("&").filter {
            it.startsWith(name)
        }
        if (params.isNotEmpty()) {
            return params.map {
                it.replace("$name=", "")
            }[0]
        }
        return ""
    }

    /**
     * 设置与js交互的权限
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSet() {
        //声明WebSettings子类
        val webSettings = findViewById<WebView>(R.id.webView).settings
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.javaScriptEnabled = true
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 将图片调整到适合webview的大小
        webSettings.useWideViewPort = true
        // 缩放至屏幕的大小
        webSettings.loadWithOverviewMode = true
        // 不显示webview缩放按钮
        webSettings.displayZoomControls = false
        // Pinch zoom stays available even though displayZoomControls=false hides the on-screen
        // buttons.
        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)
        // 允许访问文件
        webSettings.allowFileAccess = true
        // Enables localStorage and sessionStorage for pages that rely on them.
        webSettings.domStorageEnabled = true
        webSettings.setAppCacheEnabled(true) //设置缓存
        webSettings.supportMultipleWindows()
        webSettings.databaseEnabled = true
        // The geolocation database lives in the app-private directory returned by
        // getDir("database").
        webSettings.setGeolocationDatabasePath(getDir("database", Context.MODE_PRIVATE).path)
        webSettings.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // https 页面可加载 http 图片、音视频，不加载 http 脚本
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // 添加客户端支持
        findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar hides once loading reaches 100. It stays hidden throughout when the
                // title is hidden.
                findViewById<ProgressBar>(R.id.progressBar).setVisible(newProgress != 100 && !hiddenTitle)
                findViewById<ProgressBar>(R.id.progressBar).progress = newProgress
                super.onProgressChanged(view, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The page title is used only when no "name" extra was supplied, so an explicit
                // name always wins.
                if (title != null && this@WebActivity.title.isEmpty()) {
                    findViewById<TitleView>(R.id.titleView).setTitle(title)
                }
            }
        }

        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // URLs whose extension FileUtil reports as jpg, png or jpeg open in PhotoActivity with
            // a scale-in transition. Returning true stops the WebView from loading them. All other
            // URLs fall to the default, which lets the WebView load them.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
                LogUtil.d("shouldOverrideUrlLoading:$url")
                if ("jpg" == FileUtil.getExtension(url) || "png" == FileUtil.getExtension(url) || "jpeg" == FileUtil.getExtension(url)) {
                    startActivity(Intent(activity, PhotoActivity::class.java).putExtra("url", url))
                    WindowUtil.transScaleIn(activity)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                LogUtil.d("onPageStarted:${url}")
                // Updated on every main-frame page start, including redirects and the about:blank
                // pages loaded by the error handlers below. getUserInfo reads this value from
                // another thread, which is why the field is volatile.
                pageUrl = url ?: ""
                super.onPageStarted(view, url, favicon)
            }

            override fun onLoadResource(view: WebView, url: String?) {
                LogUtil.d("onLoadResource:${url}")
                super.onLoadResource(view, url)
            }

            override fun onPageCommitVisible(view: WebView, url: String?) {
                LogUtil.d("onPageCommitVisible:${url}")
                super.onPageCommitVisible(view, url)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                LogUtil.d("shouldInterceptRequest")
                return super.shouldInterceptRequest(view, request)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                LogUtil.d("onReceivedError")
                super.onReceivedError(view, request, error)
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only main-frame failures replace the page. Errors from images, scripts and
                    // other subresources leave the page untouched.
                    if (request.isForMainFrame) {
                        view.loadUrl("about:blank") // 避免出现默认的错误界面
                    }
                }
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                LogUtil.d("onReceivedHttpError")
                super.onReceivedHttpError(view, request, errorResponse)
                if (Build.VERSION.SDK_INT >= 21) {
                    // Only 404 and 500 responses for the main frame blank the page. Any other
                    // error status, such as 403, shows the server's own response.
                    if (404 == errorResponse.statusCode || 500 == errorResponse.statusCode) {
                        if (request.isForMainFrame) {
                            view.loadUrl("about:blank") // 避免出现默认的错误界面
                        }
                    }
                }
            }

            override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
                LogUtil.d("onFormResubmission")
                super.onFormResubmission(view, dontResend, resend)
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                LogUtil.d("onReceivedSslError")
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error)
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
                LogUtil.d("onScaleChanged:${url}")
                super.onScaleChanged(view, oldScale, newScale)
            }

            override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) {
                LogUtil.d("onReceivedLoginRequest")
                super.onReceivedLoginRequest(view, realm, account, args)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                LogUtil.d("onPageFinished:${url}")
                super.onPageFinished(view, url)
            }
        }

        // Downloads the page starts itself go through the same flow as the bridge's download. User
        // agent, disposition, MIME type and length are ignored.
        findViewById<WebView>(R.id.webView).setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            downloadFile(url)
        }
    }

    /**
     * Flow: storage permission, then a confirmation dialog showing the decoded URL, then a
     * download of the original url0 into FileUtil.basePath + "webDownload/" under a progress
     * dialog, then a share of the saved file.
     */
    internal fun downloadFile(url0: String) {
        PermissionUtil.request(activity, PermissionUtil.Permission.STORAGE, object : PermissionUtil.PermissionCallback {
            override fun ok() {
                var url = url0
                try {
                    // The decoded form is only for display in the dialogs. Malformed escapes throw
                    // IllegalArgumentException and leave the text encoded. URLDecoder also turns
                    // "+" into a space, so "a%20b+c.pdf" is shown as "a b c.pdf".
                    url = URLDecoder.decode(url, "UTF-8")
                } catch (_: UnsupportedEncodingException) {
                } catch (_: IllegalArgumentException) {
                }
                UIDialog.show(activity, "是否确认下载", url, object : CallBack {
                    override fun run() {
                        val progressHorizontalDialog = ProgressHorizontalDialog(activity)
                        progressHorizontalDialog.show()
                        progressHorizontalDialog.setTitle("正在下载\n$url")
                        // Downloads url0 rather than the decoded url, so the request keeps its
                        // original escaping.
                        url0.httpGetFile()
                                .save(FileUtil.basePath + "webDownload/")
                                .error {
                                    // On failure the dialog simply closes with no message shown.
                                    progressHorizontalDialog.cancel()
                                }
                                .progress { current, sum ->
                                    progressHorizontalDialog.setProgress(current, sum)
                                }.ok {
                                    progressHorizontalDialog.cancel()
                                    // The ok callback receives the saved file's path, which is
                                    // wrapped in a File to share it.
                                    SysUtil.shareFile(activity, File(it))
                                }
                    }
                })

            }

            // If permission is refused, nothing happens and nothing is shown.
            override fun error() {
            }

        })
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through WebView history while there is history. Once an error handler has
            // swapped in about:blank, back closes the activity instead of returning toward the
            // failed page.
            if (findViewById<WebView>(R.id.webView).canGoBack() && findViewById<WebView>(R.id.webView).url != "about:blank") { //表示按返回键时的操作
                findViewById<WebView>(R.id.webView).goBack() //后退
                return true //已处理
            } else finish() // 关闭页面
        }
        return super.onKeyDown(keyCode, event)
    }
}
