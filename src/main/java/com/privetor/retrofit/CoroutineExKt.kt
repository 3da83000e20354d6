/*
 * Launches coroutines on a Fragment's or activity's lifecycle scope, or on a ViewModel's scope.
 * Each block is wrapped so that any Exception is logged and passed to the optional error callback
 * instead of propagating.
 */
package com.privetor.retrofit

import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun Fragment.launch(
    block: suspend CoroutineScope.() -> Unit,
    error: ((e: Exception?) -> Unit)? = null
): Job =
    lifecycleScope.launchWhenCreated {
        try {//捕获异常，以免应用崩溃
            block.invoke(this)
        } catch (e: Exception) {
            Log.e("==>jobError", e.message ?: "")
            error?.invoke(e)
        }
    }

fun FragmentActivity.launch(
    block: suspend CoroutineScope.() -> Unit,
    error: ((e: Exception?) -> Unit)? = null
): Job =
    lifecycleScope.launchWhenCreated {
        try {
            block.invoke(this)
        } catch (e: Exception) {
            Log.e("==>jobError", e.message ?: "")
            error?.invoke(e)
        }
    }

fun ViewModel.launch(
    block: suspend CoroutineScope.() -> Unit,
    error: ((e: Exception?) -> Unit)? = null
): Job =
    viewModelScope.launch {
        try {//捕获异常，以免应用崩溃
            block.invoke(this)
        } catch (e: Exception) {
            Log.e("==>jobError", e.message ?: "")
            error?.invoke(e)
        }
    }
