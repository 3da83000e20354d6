package com.fennetra.ext.java

import com.ly.baselibrary.actor.async.DelayTask
import com.ly.baselibrary.util.StringUtil
import com.fennetra.json.JsonArray

/*
 * Function forms of the properties and functions in ExtJavaKt.kt, as callers write them. They
 * live here because their JVM names would clash with those in ExtJavaKt.kt.
 */

/**
 * 延迟任务：500L.delay {}
 */
fun Long.delay(callBack: () -> Unit): DelayTask = delay(this, callBack)

fun CharSequence?.getDouble(): Double = this?.toString()?.double ?: 0.0

@JvmName("getDoubleOf")
fun getDouble(s: CharSequence?): Double = s.getDouble()

fun CharSequence?.getInt(): Int = this?.toString()?.int ?: 0

@JvmName("getIntOf")
fun getInt(s: CharSequence?): Int = s.getInt()

/**
 * 最多两位小数的文字
 */
fun Double.getString(): String = StringUtil.formatDouble(this)

fun Float.getString(): String = StringUtil.formatDouble(this.toDouble())

@JvmName("getStringOf")
fun getString(d: Double): String = d.getString()

fun JsonArray.getIndices() = indices

fun Int.to99Add(): String = to99Add

@JvmName("to99AddOf")
fun to99Add(n: Int): String = n.to99Add()
