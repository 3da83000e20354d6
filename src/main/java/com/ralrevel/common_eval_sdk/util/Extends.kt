/*
 * Extension and plain helpers for an Android SDK that convert dp from display metrics, show
 * toasts, test strings for null-like values, read trimmed text from views, walk JSON arrays and
 * build list adapters. Many functions delegate to com.fennetra.ext helpers of the same name, and
 * the aliased imports keep each wrapper from calling itself recursively. The plain and property
 * forms at the end are mostly @JvmName-annotated so their JVM signatures do not collide with the
 * extension forms they wrap. toast with a null context falls back to the context held by
 * KDJSdk.instance.
 */
package com.ralrevel.common_eval_sdk.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.privetor.retrofit.HttpUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ralrevel.common_eval_sdk.KDJSdk
import com.ralrevel.common_eval_sdk.R
import com.ralrevel.common_eval_sdk.weight.CommonEvalSdkFormView
import com.fennetra.ext.java.getDouble as getDoubleOf
import com.fennetra.ext.java.getInt as getIntOf
import com.fennetra.ext.java.safe as safeOf
import com.fennetra.ext.view.addOnItemChildClickListener as addOnItemChildClickListenerOf
import com.fennetra.ext.view.addOnItemClickListener as addOnItemClickListenerOf
import com.fennetra.ext.view.addTextAfterListener as addTextAfterListenerOf
import com.fennetra.ext.view.createAdapter as createAdapterOf
import com.fennetra.ext.view.getTagString as getTagStringOf
import com.fennetra.ext.view.getTagStringNull as getTagStringNullOf
import com.fennetra.ext.view.getVisible as getVisibleOf
import com.fennetra.ext.view.setDelayClickListener as setDelayClickListenerOf
import com.fennetra.ext.view.setOnEditorSearchListener as setOnEditorSearchListenerOf
import com.fennetra.ext.view.setVisible as setVisibleOf

import org.json.JSONArray
import org.json.JSONObject

/**
 * dp转px
 */
fun Context.dip(dp: Float): Int {
    // Adding 0.5 before truncating rounds to the nearest pixel; with density 2.75 and 10 dp, 27.5
    // + 0.5 gives 28 rather than 27.
    return (this.resources.displayMetrics.density * dp + 0.5).toInt()
}

/**
 * 屏幕宽度
 */
fun Context.screenWith(): Int {
    return this.resources.displayMetrics.widthPixels
}

/**
 * 屏幕高度
 */
fun Context.screenHeight(): Int {
    return this.resources.displayMetrics.heightPixels
}

/**
 * 弹出提示
 */
fun Context?.toast(msg: String) {
    Toast.makeText(this ?: KDJSdk.instance.context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * Null, empty, whitespace-only and the literal "null" in any letter case (such as "NULL") all
 * count as null.
 */
fun String?.isNull(): Boolean {
    return if (this == null) {
        true
    } else {
        this.isEmpty() || this.isBlank() || this.equals("null", ignoreCase = true)
    }
}

fun String?.notNull(): Boolean {
    return !this.isNull()
}

/**
 * 初始化标题栏 未设置监听时左侧按钮执行返回
 */
fun AppCompatActivity.initToolBar(title: CharSequence, listener: ((View) -> Unit)? = null) {
    findViewById<TextView>(R.id.tv_title).text = title
    // The activity's layout must contain views with the ids tv_title and ib_left.
    findViewById<ImageButton>(R.id.ib_left).setOnClickListener {
        if (listener == null) {
            onBackPressed()
        } else {
            listener.invoke(it)
        }
    }
}

/**
 * 错误弹窗 取消关闭页面 确定重试
 */
fun Activity.errorDialog(title: CharSequence = "提示", message: String, retry: (() -> Unit)?) {
    // If retry is null, tapping the confirm button invokes nothing from here, while cancel still
    // finishes the activity.
    DialogBuilder.newBuilder(this)
        .title(title)
        .message(message)
        .cancelText("取消")
        .sureText("重试")
        .onCancelClickListener(View.OnClickListener { finish() })
        .onSureClickListener(View.OnClickListener { retry?.invoke() })
        .builder()
        .show()
}

/**
 * 创建并启动定时器
 */
fun timer(delay: Long, period: Long, times: Long, callBack: () -> Unit): AsyncTimer {
    // The timer is started before it is returned, so the caller gets a running instance it can
    // keep a reference to.
    val timer = object : AsyncTimer(delay, period, times) {
        override fun logic() {
            callBack.invoke()
        }
    }
    timer.start()
    return timer
}

// The same helpers as in com.fennetra.ext.view / ext.java, kept here for this SDK's imports.
fun View.getTagString(): String? = getTagStringOf()

fun View.getTagStringNull(): String? = getTagStringNullOf()

/**
 * 同步运行 保证不抛异常度出去
 */
fun safe(run: () -> Unit) = safeOf(run)

/**
 * 字符串转Int
 */
fun String.getInt(): Int = getIntOf()

/**
 * 字符串转Double
 */
fun String.getDouble(): Double = getDoubleOf()

/**
 * value不为0则 返回本身 否则空字符串
 */
fun String.getNot0(): String {
    // Any value parsing to zero, such as "0" or "0.00", becomes an empty string.
    return if (this.getDouble() == 0.0) "" else this
}

/**
 * View是否显示
 */
fun View.getVisible(): Boolean = getVisibleOf()

/**
 * 设置View是否显示
 */
fun View.setVisible(visible: Boolean) = setVisibleOf(visible)

fun View?.getString(): String {
    // A receiver that is not a TextView fails the cast and falls through to the
    // CommonEvalSdkFormView attempt; a null receiver fails both casts and yields "". A null
    // form-view text is turned into an exception on purpose so it also ends in "".
    return try {
        (this as TextView).text.trim().toString()
    } catch (e: Exception) {
        try {
            (this as CommonEvalSdkFormView).text?.trim()?.toString() ?: throw NullPointerException()
        } catch (e: Exception) {
            ""
        }
    }
}


/**
 * Same fallback chain as getString, but text that is empty after trimming, such as "  ", returns
 * null instead of "".
 */
fun View?.getStringNull(): String? {
    return try {
        val result = (this as TextView).text.trim().toString()
        if (result.isNotEmpty()) result else null
    } catch (e: Exception) {
        try {
            val result = (this as CommonEvalSdkFormView).text?.trim()?.toString() ?: throw NullPointerException()
            if (result.isNotEmpty()) result else null
        } catch (e: Exception) {
            null
        }
    }
}

fun String?.getString(): String {
    // Only the exact lowercase "null" maps to ""; blank strings pass through unchanged, unlike
    // isNull.
    return if (this == null || this == "null") "" else this
}

fun Int?.getString(): String {
    return this?.toString() ?: ""
}

fun Double?.getString(): String {
    // Whole-valued numbers lose the decimal part: 3.0 gives "3", 3.5 gives "3.5", and null gives
    // "".
    return if ((this ?: 0.0) - (this?.toLong() ?: 0L) == 0.0)
        this?.toLong()?.toString() ?: ""
    else this?.toString() ?: ""
}

fun Float?.getString(): String {
    // Same rule as the Double version, so 2.0f gives "2".
    return if ((this ?: 0.0f) - (this?.toLong() ?: 0L) == 0.0f)
        this?.toLong()?.toString() ?: ""
    else this?.toString() ?: ""
}

fun Long?.getString(): String {
    return this?.toString() ?: ""
}

fun Boolean?.getString(): String {
    return this?.toString() ?: ""
}

/**
 * 遍历JsonArray
 */
@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.forEach(action: ((obj: T) -> Unit)) {
    // T is erased, so the cast is unchecked; an element of the wrong type only fails when the
    // action uses it as its concrete type.
    for (i in 0 until this.length()) {
        action(this[i] as T)
    }
}

/**
 * 遍历JsonArray 带角标
 */
@Suppress("UNCHECKED_CAST")
fun <T> JSONArray.forEachIndex(action: ((index: Int, obj: T) -> Unit)) {
    for (i in 0 until this.length()) {
        action(i, this[i] as T)
    }
}

/**
 * 从JsonObject中得到字符串
 */
fun JSONObject?.gotString(key: String, default: String = ""): String {
    // optString returns the text "null" for a stored JSON null, which is mapped to the default;
    // for example {"a":null} with key "a" returns "".
    return if (this?.optString(key, default) == "null") default else this?.optString(key, default) ?: default
}

/**
 * recyclerView 条目点击事件
 */
fun RecyclerView.addOnItemClickListener(onClick: ((Int) -> Unit)) = addOnItemClickListenerOf(onClick)

/**
 * recyclerView 子布局点击事件
 */
fun RecyclerView.addOnItemChildClickListener(id: Int = 0, onClick: ((Int) -> Unit)) = addOnItemChildClickListenerOf(id, onClick)

/**
 * textView添加搜索监听
 */
fun TextView.setOnEditorSearchListener(listener: (() -> Unit)) = setOnEditorSearchListenerOf(listener)

/**
 * textView添加输入事件
 */
fun TextView.addTextAfterListener(after: (String) -> Unit) = addTextAfterListenerOf(0, after)

/**
 * 防重复点击 interval内只响应一次 延迟delay后回调
 */
fun View.setDelayClickListener(delay: Long = 50, interval: Long = 1200, action: (View) -> Unit) =
    setDelayClickListenerOf(delay, interval, action)

/**
 * textView添加输入事件
 */
fun TextView.addTextAfterListener(delay: Long, after: (String) -> Unit) = addTextAfterListenerOf(delay, after)

/**
 * Adapts the library's two-argument convert callback to a three-argument one by also passing
 * holder.itemView.
 */
@Suppress("UNCHECKED_CAST")
fun <T> createAdapter(layoutId: Int, list: List<T>, convert: (helper: BaseViewHolder, view: View, data: T) -> Unit): BaseQuickAdapter<T, BaseViewHolder> =
    createAdapterOf(layoutId, list) { holder, item -> convert.invoke(holder, holder.itemView, item) }

fun HttpUtil.Builder.param(key: String, value: Any?): HttpUtil.Builder {
    // A null value adds no parameter at all; any other value is sent as its toString(), so 5
    // becomes "5". The same builder is returned for chaining.
    value?.apply { this@param.params(key, this.toString()) }
    return this
}

// The same helpers in the plain (non-extension) and property forms that other files call.
@JvmName("toastTo")
fun toast(context: Context?, msg: String?) = context.toast(msg ?: "")

/**
 * Without a distinct JVM name, isNull(s: String?) and String?.isNull() would both compile to the
 * same static isNull(String) method.
 */
@JvmName("isNullText")
fun isNull(s: String?): Boolean = s.isNull()

@JvmName("notNullText")
fun notNull(s: String?): Boolean = s.notNull()

/**
 * A property named isNull gets a JVM getter also named isNull, which would clash with the
 * extension function, hence the explicit getter name.
 */
val String?.isNull: Boolean @JvmName("isNullValue") get() = this.isNull()

val String?.notNull: Boolean get() = this.notNull()

/**
 * Resolves to View?.getString, so the text is trimmed.
 */
val TextView.string: String get() = this.getString()

/**
 * A missing key or JSON null gives "".
 */
fun gotString(json: JSONObject?, key: String): String = json.gotString(key)

/**
 * No listener is passed, so the left button triggers onBackPressed.
 */
fun initToolBar(activity: AppCompatActivity, title: CharSequence) = activity.initToolBar(title)

/**
 * The explicit name avoids a clash with Context.screenHeight(), which compiles to the same static
 * signature.
 */
@JvmName("screenHeightOf")
fun screenHeight(context: Context): Int = context.screenHeight()

/**
 * 遍历JsonArray中的对象
 */
@JvmName("forEachObject")
fun JSONArray.forEach(action: ((obj: JSONObject) -> Unit)) = forEach<JSONObject>(action)
