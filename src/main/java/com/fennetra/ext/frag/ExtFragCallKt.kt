package com.fennetra.ext.frag

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/*
 * addFragment(activity, ...) forms of the extensions in ExtFragKt.kt, as callers write them. They
 * live here because their JVM signatures would clash with those in ExtFragKt.kt.
 */

/**
 * 不带回退栈,添加fragment
 */
fun addFragment(activity: FragmentActivity, containerViewId: Int, fragment: Fragment) =
        activity.addFragment(containerViewId, fragment)

fun addFragment(activity: FragmentActivity, containerViewId: Int, fragment: Fragment, tag: String) =
        activity.addFragment(containerViewId, fragment, tag)
