/*
 * Kotlin helpers for Activities: launching a screen with a result callback through ActivityResult,
 * reading Intent extras with fixed defaults, posting to the default EventBus, and checking form
 * input. Every check shares one contract: on failure it shows the hint through the given AppToast
 * and throws a bare Exception, so a caller can run several checks in one try block and stop at the
 * first empty field. The Int and Double variants parse only after the string check passes.
 */
@file:JvmName("ExtAppKt")

package com.fennetra.ext.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.ly.baselibrary.actor.result.ActivityResult
import com.ly.baselibrary.ui.AppToast
import com.ly.baselibrary.ui.form.FormView

import java.io.Serializable

import org.greenrobot.eventbus.EventBus

/**
 * Starts as null, so every reader must handle null until something assigns it.
 */
var app: Application? = null //全局上下文
/**
 * 带返回值的Intent启动Activity
 */
fun Activity.startActivityForCallback(cls: Class<*>, callback: (Int, Intent) -> Unit) {
    // Unlike the Intent overload, this callback's data parameter is typed non-null.
    ActivityResult.startActivityForCallback(this, cls) { resultCode, data ->
        callback.invoke(resultCode, data)
    }
}

/**
 * 带返回值的Intent启动Activity
 */
fun Activity.startActivityForCallback(intent: Intent, callback: (Int, Intent?) -> Unit) {
    ActivityResult.startActivityForCallback(this, intent) { resultCode, data ->
        callback.invoke(resultCode, data)
    }
}


/**
 * 得到String，没有时返回空字符串
 */
fun Activity.getStringExtra(key: String): String = intent.getStringExtra(key) ?: ""

/**
 * 得到Int，没有时返回0
 */
fun Activity.getIntExtra(key: String): Int = intent.getIntExtra(key, 0)

/**
 * 得到Int，不存在时返回默认值
 */
fun Activity.getIntExtra(key: String, def: Int): Int =
        intent.getIntExtra(key, def)

/**
 * 得到Boolean，没有时返回false
 */
fun Activity.getBooleanExtra(key: String): Boolean = intent.getBooleanExtra(key, false)

/**
 * 得到Double，没有时返回0.0
 */
fun Activity.getDoubleExtra(key: String): Double = intent.getDoubleExtra(key, 0.0)

/**
 * 得到Long，没有时返回0
 */
fun Activity.getLongExtra(key: String): Long = intent.getLongExtra(key, 0.toLong())

/**
 * 得到Extra
 */
fun Activity.getExtra(key: String): Serializable? = intent.getSerializableExtra(key)


fun postBus(o: Any) {
    EventBus.getDefault().post(o)
}


/**
 * 输入框检测
 */
fun getAndTestString(o: Any?, toast: AppToast, hint: String): String {
    // Any object is accepted and judged by its toString(); null, "" and "   " all fail, while "
    // 12 " returns "12".
    if (o == null || o.toString().trim().isEmpty()) {
        toast.show(hint)
        // The exception carries no message; it only aborts the caller's flow after the toast.
        throw Exception()
    }
    return o.toString().trim()
}

fun getAndTestString(textView: TextView, toast: AppToast, hint: String): String {
    val str = textView.text.toString().trim()
    if (str.isEmpty()) {
        toast.show(hint)
        throw Exception()
    }
    return str
}

fun getAndTestInt(textView: TextView, toast: AppToast, hint: String): Int {
    // Text such as "1.5" or "abc" passes the blank check, then toInt throws NumberFormatException
    // with no toast shown.
    return getAndTestString(textView, toast, hint).toInt()
}

fun getAndTestDouble(textView: TextView, toast: AppToast, hint: String): Double {
    return getAndTestString(textView, toast, hint).toDouble()
}

fun getAndTestInt(o: Any, toast: AppToast, hint: String): Int {
    return getAndTestString(o, toast, hint).toInt()
}

fun getAndTestDouble(o: Any, toast: AppToast, hint: String): Double {
    return getAndTestString(o, toast, hint).toDouble()
}

fun testString(s: String?, toast: AppToast, hint: String): String {
    if (s == null || s.trim().isEmpty()) {
        toast.show(hint)
        throw Exception()
    }
    // Returns s untrimmed, so " a " comes back as " a ", unlike getAndTestString.
    return s
}

fun testForm(form: FormView, toast: AppToast, hint: String = "") {
    val str = form.text.trim()
    if (str.isEmpty()) {
        // With no hint given, the toast is the form's hint followed directly by its title.
        toast.show(if (hint.isEmpty()) form.hint + form.title else hint)
        // Focus moves to the empty field before the throw, so the user lands on it.
        form.textView.requestFocus()
        throw Exception()
    }
}

fun testBoolean(b: Boolean, toast: AppToast, hint: String) {
    // Here true is the error case: pass the condition that should block the user.
    if (b) {
        toast.show(hint)
        throw Exception()
    }
}

fun testObject(o: Any?, toast: AppToast, hint: String) {
    if (o == null) {
        toast.show(hint)
        throw Exception()
    }
}

fun testView(v: View, toast: AppToast, hint: String) {
    // v must be a TextView, or the cast throws ClassCastException before any toast.
    val str = (v as TextView).text
    str.trim().apply {
        if (isEmpty()) {
            toast.show(hint)
            throw Exception()
        }
    }
}
