/*
 * Top-level helpers for the rest of the code: wrappers that turn lambdas into delayed or repeating
 * tasks, iteration and conversion helpers for the JSON array type, lenient string parsing that
 * falls back to zero or false, HTML tag wrappers for strings, and shared integer constants. Each
 * task helper wraps the callback in an anonymous subclass and calls start() before returning it,
 * so the returned handle is already started. The functions share no state.
 */
package com.fennetra.ext.java

import com.ly.baselibrary.actor.async.AsyncTimer
import com.ly.baselibrary.actor.async.DelayTask
import com.ly.baselibrary.util.LogUtil
import com.ly.baselibrary.util.StringUtil
import com.fennetra.json.Json
import com.fennetra.json.JsonArray

/**
 * @description 自定义java工具拓展
 *
 */

fun safe(run: () -> Unit) {
    // Any Exception from run is logged and swallowed, so the caller carries on; Errors are not
    // caught.
    try {
        run()
    } catch (e: Exception) {
        LogUtil.e(e)
    }
}

/**
 * 延迟任务
 * @param delay Long
 * @param callBack Function0<Unit>
 */
fun delay(delay: Long, callBack: () -> Unit): DelayTask {
    val task: DelayTask = object : DelayTask(delay) {
        override fun run() {
            callBack()
        }
    }
    // start() runs before the return, so callers receive a started task and keep it only to act on
    // it later.
    task.start()
    return task
}

/**
 * 延迟任务
 * @param callBack Function0<Unit>
 */
fun delay(callBack: () -> Unit): DelayTask {
    val task: DelayTask = object : DelayTask() {
        override fun run() {
            callBack()
        }
    }
    task.start()
    return task
}

/**
 * 定时任务
 * @param period Long
 * @param callBack Function0<Unit>
 */
fun timer(period: Long, callBack: () -> Unit): AsyncTimer {
    // Delegates with an initial delay of 0.
    return timer(0, period, callBack)
}

/**
 * 定时任务
 * @param delay Long
 * @param period Long
 * @param callBack Function0<Unit>
 */
fun timer(delay: Long, period: Long, callBack: () -> Unit): AsyncTimer {
    // Long.MAX_VALUE is passed as the times bound when no count is given.
    return timer(delay, period, Long.MAX_VALUE, callBack)
}

/**
 * 定时任务
 * @param delay Long
 * @param period Long
 *  @param times Long
 * @param callBack Function0<Unit>
 */
fun timer(delay: Long, period: Long, times: Long, callBack: () -> Unit): AsyncTimer {
    val task: AsyncTimer = object : AsyncTimer(delay, period, times) {
        override fun logic() {
            callBack()
        }
    }
    task.start()
    return task
}

/**
 * Empty range when length() is 0.
 */
val JsonArray.indices get() = (0 until length())


fun <T> List<T>.toJsonArray(): JsonArray {
    val ja = JsonArray()
    forEach {
        ja.put(it)
    }
    return ja
}

fun <T> jsOf(vararg elements: T): JsonArray {
    val ja = JsonArray()
    elements.forEach {
        ja.put(it)
    }
    return ja
}

inline fun JsonArray.forEach(action: (Json) -> Unit): Unit {
    for (index in 0 until length()) {
        action(optJson(index))
    }
}


inline fun JsonArray.forEachIndex(action: (Int, Json) -> Unit): Unit {
    for (index in 0 until length()) {
        action(index, optJson(index))
    }
}

inline fun JsonArray.forEachReverse(action: (Json) -> Unit): Unit {
    // Counts from length() - 1 down to 0, so a length of 3 visits 2, 1, 0; an empty array runs
    // nothing.
    for (index in this.length() - 1 downTo 0) {
        action(optJson(index))
    }
}

fun Json.optArrayAuto(s: String): JsonArray {
    var v = optArray(s)
    // When optArray yields an empty array, the value is read as a string and parsed; if parsing
    // throws, the empty array is returned.
    if (v.length() == 0) {
        try {
            v = JsonArray(optString(s))
        } catch (e: Exception) {
        }
    }
    return v
}

fun Json.optJsonAuto(s: String): Json {
    var v = optJson(s)
    if (v.length() == 0) {
        try {
            v = Json(optString(s))
        } catch (e: Exception) {
        }
    }
    return v
}

val String.int
    get(): Int {
        var v = 0
        try {
            // Parses as Double and then truncates, so "3.9" gives 3 and "1e2" gives 100;
            // unparsable text gives 0.
            v = this.toDouble().toInt()
        } catch (e: Exception) {
        }
        return v
    }


val String.long
    get(): Long {
        var v = 0L
        try {
            v = this.toDouble().toLong()
        } catch (e: Exception) {
        }
        return v
    }

val String.double
    get(): Double {
        var v = 0.0
        try {
            v = this.toDouble()
        } catch (e: Exception) {
        }
        return v
    }

val String.boolean
    get(): Boolean {
        var v = false
        try {
            // Only "true" in any letter case gives true; all other text gives false.
            v = this.toBoolean()
        } catch (e: Exception) {
        }
        return v
    }

val Int.to99Add
    get(): String {
        // 100 gives "99+", while 99 stays "99".
        return if (this > 99) "99+" else this.toString()
    }


fun String.b() = "<b>$this</b>"
fun String.i() = "<i>$this</i>"
fun String.u() = "<u>$this</u>"

fun String.c(c: String) = "<font color='$c'>$this</font>"
fun String.s(s: Int) = "<font size='$s'>$this</font>"


const val RED_COLOR = -0x10000
const val MAIN_COLOR = -0xb26a12
const val TEXT_COLOR = -0xbbbbbc
const val RESULT_OK = -1

const val VISIBLE = 0
const val INVISIBLE = 4
const val GONE = 8

val String.stringNull: String?
    get() = if (this.isEmpty()) null else this


val String.doubleString: String get() = StringUtil.formatDouble(this)

val Double.string: String get() = StringUtil.formatDouble(this)
val Float.string: String get() = StringUtil.formatDouble(this.toDouble())
