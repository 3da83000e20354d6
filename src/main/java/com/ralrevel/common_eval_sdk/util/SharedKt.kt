/*
 * Wraps Shared.preferences in typed get and put extensions on Context, plus two Java-named
 * helpers. The receiver context is never read, so every call hits the same file. Puts use apply,
 * which writes asynchronously.
 */
@file:JvmName("SharedKt")

package com.ralrevel.common_eval_sdk.util

import android.content.Context

fun Context.getString(key: String, defaultValue: String? = null): String? {
    return Shared.preferences.getString(key, defaultValue)
}

fun Context.getInt(key: String, defaultValue: Int = 0): Int {
    return Shared.preferences.getInt(key, defaultValue)
}

fun Context.getBoolean(key: String, defaultValue: Boolean = false): Boolean {
    return Shared.preferences.getBoolean(key, defaultValue)
}

fun Context.getLong(key: String, defaultValue: Long = 0): Long {
    return Shared.preferences.getLong(key, defaultValue)
}

fun Context.putString(key: String, value: String?) {
    Shared.preferences.edit().putString(key, value).apply()
}

fun Context.putInt(key: String, value: Int) {
    Shared.preferences.edit().putInt(key, value).apply()
}

fun Context.putLong(key: String, value: Long) {
    Shared.preferences.edit().putLong(key, value).apply()
}

fun Context.putBoolean(key: String, value: Boolean) {
    Shared.preferences.edit().putBoolean(key, value).apply()
}

/**
 * Only the editor is returned, and nothing is cleared until the caller applies or commits it.
 */
fun Context.clean() = Shared.preferences.edit().clear()

/**
 * As with clean(), the removal takes effect only once the returned editor is applied or committed.
 */
fun Context.remove(key: String) = Shared.preferences.edit().remove(key)

/**
 * Java callers see this under a separate name as a two-argument read with a null default.
 */
@JvmName("getStringOf")
fun getString(context: Context, key: String): String? = context.getString(key)

@JvmName("putStringTo")
fun putString(context: Context, key: String, value: String?) = context.putString(key, value)
