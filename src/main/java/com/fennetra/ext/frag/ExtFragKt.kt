/*
 * Kotlin helpers for Fragments: building one-entry argument Bundles, and adding or replacing a
 * fragment in a container through supportFragmentManager. None of the transactions call
 * addToBackStack, so Back does not undo them. The "In" variants first set slide-in and slide-out
 * animations, which then apply to the add or replace that follows.
 */
package com.fennetra.ext.frag

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.ly.baselibrary.R

/**
 * 创建带String类型参数的Bundle
 */
fun Fragment.putStringArgs(key: String, value: String): Bundle = Bundle().apply { putString(key, value) }

/**
 * 设置Int类型的参数，放入arguments
 */
fun Fragment.putIntArgs(key: String, value: Int): Bundle {
    // Unlike the other put helpers, this one also assigns the Bundle to arguments, replacing any
    // arguments already set.
    val b = Bundle().apply { putInt(key, value) }
    arguments = b
    return b
}

/**
 * 创建带double类型参数的Bundle
 */
fun Fragment.putDoubleArgs(key: String, value: Double): Bundle = Bundle().apply { putDouble(key, value) }

/**
 * 创建带Boolean类型参数的Bundle
 */
fun Fragment.putBooleanArgs(key: String, value: Boolean): Bundle = Bundle().apply { putBoolean(key, value) }

/**
 * 不带回退栈,添加fragment
 */
fun FragmentActivity.addFragment(containerViewId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().apply {
        // The tag lets the fragment be found again later with findFragmentByTag.
        add(containerViewId, fragment, tag)
        // commit only schedules the transaction; the fragment is not attached until the manager
        // runs it.
        commit()
    }
}

/**
 * 不带回退栈,添加fragment
 */
fun FragmentActivity.addFragment(containerViewId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().apply {
        add(containerViewId, fragment)
        commit()
    }
}

/**
 * 不带回退栈，带动画，添加fragment
 */
fun FragmentActivity.addInFragment(containerViewId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().apply {
        // Animations are set before add so they apply to that operation.
        setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        add(containerViewId, fragment, tag)
        commit()
    }
}

/**
 * 不带回退栈，带动画，添加fragment
 */
fun FragmentActivity.addInFragment(containerViewId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        add(containerViewId, fragment)
        commit()
    }
}

/**
 * 不带回退栈,替换fragment
 */
fun FragmentActivity.replaceFragment(containerViewId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().apply {
        // Replace removes the fragments already in this container, and without a back stack Back
        // cannot restore them.
        replace(containerViewId, fragment, tag)
        commit()
    }
}

/**
 * 不带回退栈,替换fragment
 */
fun FragmentActivity.replaceFragment(containerViewId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().apply {
        replace(containerViewId, fragment)
        commit()
    }
}

/**
 * 不带回退栈，带动画，替换fragment
 */
fun FragmentActivity.replaceInFragment(containerViewId: Int, fragment: Fragment, tag: String) {
    supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        replace(containerViewId, fragment, tag)
        commit()
    }
}

/**
 * 不带回退栈，带动画，替换fragment
 */
fun FragmentActivity.replaceInFragment(containerViewId: Int, fragment: Fragment) {
    supportFragmentManager.beginTransaction().apply {
        setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        replace(containerViewId, fragment)
        commit()
    }
}
