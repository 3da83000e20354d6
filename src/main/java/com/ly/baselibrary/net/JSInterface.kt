/*
 * Declares the native calls a web page may make; each carries @JavascriptInterface, which is what
 * lets a WebView expose the method to JavaScript once an implementation is registered with
 * addJavascriptInterface. Calls arrive on a WebView background thread, not the main thread, so
 * implementations must move any UI work to the main thread.
 */
package com.ly.baselibrary.net

import android.webkit.JavascriptInterface

/**
 * Parameters are nullable because the page decides what it passes, so every implementation has to
 * cope with null.
 */
interface JSInterface {
    @JavascriptInterface
    fun toast(msg: String?)

    @JavascriptInterface
    fun track(json: String?)

    @JavascriptInterface
    fun sendExchangeEvent()

    @JavascriptInterface
    fun sendBaseEvent(json: String?)

    @JavascriptInterface
    fun share(shareJson: String?)

    @JavascriptInterface
    fun jump(json: String?)

    @JavascriptInterface
    fun jumpWithData(json: String?)

    @JavascriptInterface
    fun canBack(canBack: Boolean)

    @JavascriptInterface
    fun canClose(canClose: Boolean)

    @JavascriptInterface
    fun closeWebView()

    @JavascriptInterface
    fun jumpCloseBefore(json: String?)

    /**
     * The returned string goes straight back to the calling script as the value of the call, so
     * the page waits until it is produced.
     */
    @JavascriptInterface
    fun getUserInfo(): String?

    @JavascriptInterface
    fun getAppInfo(): String?

    @JavascriptInterface
    fun dopay(pay_info: String?, pay_way: String?)

    @JavascriptInterface
    fun memberPaySuccess()

    @JavascriptInterface
    fun packagePaySuccess()

    @JavascriptInterface
    fun pay(order_msg: String?)

    @JavascriptInterface
    fun jumpWholesaleDetail(json: String?)

    @JavascriptInterface
    fun jumpPlatformDetail(json: String?)

    @JavascriptInterface
    fun addNavRightButton(json: String?)

    @JavascriptInterface
    fun dialog(is_show: String?)

    @JavascriptInterface
    fun logoutBackUserCenter()

    @JavascriptInterface
    fun checkLogin(key: String?)

    @JavascriptInterface
    fun addTel(json: String?)

    @JavascriptInterface
    fun releaseCar(json: String?)

    @JavascriptInterface
    fun createChat(json: String?)

    @JavascriptInterface
    fun addShare(json: String?)

    @JavascriptInterface
    fun doWhileRestart(funName: String?)

    @JavascriptInterface
    fun backResult(json: String?)

    /**
     * This call takes two separate string arguments, so the script must pass them in this order.
     */
    @JavascriptInterface
    fun addButton(iconUrl: String?, funName: String?)
}
