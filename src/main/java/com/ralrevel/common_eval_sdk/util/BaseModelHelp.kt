/*
 * Turns two global conditions, an expired token and a request to leave the SDK, into events that
 * are handled one at a time per kind. Posting an event adds it to eventQueue, whose add override
 * handles the first event not yet handled and flags it. The event then stays in the set until its
 * handler calls eventOut. Because events compare by code only, a second event of the same kind
 * posted while one is still in the set is dropped. Both handlers show UI on the top activity when
 * it is usable and fall back to the SDK application context otherwise.
 */
package com.ralrevel.common_eval_sdk.util

import android.app.Activity
import android.os.Build
import android.view.View
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.component.dialog.LoadingDialog
import com.ralrevel.common_eval_sdk.interfaces.KDJCallback
import com.ralrevel.common_eval_sdk.packages.ActivityLifecycle
import java.util.LinkedHashSet

object BaseModelHelp {

    /** 退出EVENT */
    private const val EVENT_EXIT = -1

    /** AccessToken过期事件 */
    private const val EVENT_TOKEN_OUT = -2

    /**
     * Insertion order of the LinkedHashSet decides which pending event is handled first; the
     * posted flag keeps an event from being handled twice while it waits for eventOut.
     */
    private val eventQueue = object : LinkedHashSet<Event>() {
        override fun add(element: Event): Boolean {
            val add = super.add(element)
            // 每次取第一个未处理的事件进行处理
            val event = this.firstOrNull {
                !it.posted
            }
            if (event != null) {
                handleEvent(event)
                // On the exit path without an activity, the handler removes the event before this
                // flag is set, so the flag then marks an object no longer in the set.
                event.posted = true
            }
            return add
        }
    }

    private fun postEvent(event: Event) {
        if (!eventQueue.contains(event)) {
            eventQueue.add(event)
        }
    }

    private fun eventOut(event: Event) {
        eventQueue.remove(event)
    }

    private fun handleEvent(event: Event) {
        when (event.code) {
            EVENT_EXIT -> exit(event)
            EVENT_TOKEN_OUT -> loadAccessToken(event)
        }
    }

    fun tokenOutEvent() {
        postEvent(Event(EVENT_TOKEN_OUT))
    }

    /** 触发退出sdk事件 */
    fun exitEvent(msg: String?) {
        postEvent(Event(EVENT_EXIT, msg))
    }

    private fun check(activity: Activity?): Boolean {
        activity ?: return false
        if (activity.isFinishing) {
            return false
        }
        // isDestroyed exists only from API 17, so older devices are judged by isFinishing alone.
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isDestroyed) {
                return false
            }
        }
        return true
    }

    /**
     * access_token过期时调用重新获取token,有可用页面时显示加载框
     */
    private fun loadAccessToken(event: Event) {
        val activity = ActivityLifecycle.topActivity
        val context = KDJSdk.instance.context
        // With no live activity to host a dialog, the token is fetched silently, and errors only
        // show a toast.
        if (activity == null || !check(activity)) {
            AccessTokenHelp.getAccessToken(context, object : KDJCallback {
                override fun success() {
                    eventOut(event)
                }

                override fun error(code: Int, msg: String) {
                    toast(context, msg)
                    eventOut(event)
                }
            })
            return
        }
        val loadingDialog = LoadingDialog(activity)
        // The user cannot dismiss the dialog, so it stays until the request ends either way.
        loadingDialog.setCancelable(false)
        loadingDialog.setMessage("获取Token...")
        loadingDialog.show()
        AccessTokenHelp.getAccessToken(activity, object : KDJCallback {
            override fun success() {
                loadingDialog.dismiss()
                eventOut(event)
            }

            override fun error(code: Int, msg: String) {
                toast(context, msg)
                loadingDialog.dismiss()
                eventOut(event)
            }
        })
    }

    private fun exit(event: Event) {
        val activity = ActivityLifecycle.topActivity
        if (activity == null || !check(activity)) {
            val context = KDJSdk.instance.context
            toast(context, "已退出SDK")
            ActivityHelp.exitSDK(context)
            eventOut(event)
            return
        }
        // The user must confirm: there is no cancel button and the dialog is not cancelable, so
        // the exit event stays in the set until Exit is pressed, and further exit requests are
        // ignored meanwhile. The message comes from the event when it is a String.
        DialogBuilder(activity).title("提示")
                .message(event.obj as? String ?: "退出SDK")
                .onSureClickListener(View.OnClickListener {
                    ActivityHelp.exitSDK(activity)
                    eventOut(event)
                })
                .sureText("退出")
                .showCancelButton(false)
                .cancelable(false)
                .show()
    }

    private class Event(val code: Int, val obj: Any? = null) {

        var posted = false

        /**
         * Only code takes part in equality and hashCode, so obj and posted do not affect whether
         * an event counts as a duplicate.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Event
            return code == other.code
        }

        override fun hashCode(): Int {
            return code
        }

    }

}
