package com.fennetra.ext.app

import android.app.Activity
import android.content.Intent

import com.ly.baselibrary.ui.AppToast
import com.ly.baselibrary.ui.form.FormView

/*
 * Other call forms of functions in ExtAppKt.kt, as callers write them. They live here because
 * their JVM signatures would clash with those in ExtAppKt.kt.
 */

/**
 * 带返回值的Intent启动Activity
 */
fun startActivityForCallback(activity: Activity, intent: Intent, callback: (Int, Intent?) -> Unit) =
        activity.startActivityForCallback(intent, callback)

fun startActivityForCallback(activity: Activity, cls: Class<*>, callback: (Int, Intent) -> Unit) =
        activity.startActivityForCallback(cls, callback)

fun Any.postBus() = postBus(this)

fun String?.testString(toast: AppToast, hint: String): String = testString(this, toast, hint)

fun FormView.testForm(toast: AppToast, hint: String = "") = testForm(this, toast, hint)
