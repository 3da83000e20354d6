/*
 * Launches an activity for a result and hands the outcome to callbacks. It is built fluently:
 * with() wraps a context and intent, result() and cancel() store callbacks, and start() must be
 * called last. start() attaches a headless ResultFragment to the FragmentActivity, points it at
 * this instance and launches with request code 2. When the result arrives, the fragment calls
 * cancel or result and then drops the instance. Any other context type only logs a warning, and no
 * callback ever runs.
 */
package com.ralrevel.common_eval_sdk.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class ResultUtil private constructor(val context: Context, val intent: Intent) {

    companion object {

        private const val TAG = "ResultUtil"
        private const val FRAGMENT_TAG = "RESULT_FRAGMENT"

        fun with(context: Context, intent: Intent) = ResultUtil(context, intent)

        fun with(context: Context, cls: Class<*>) =
                ResultUtil(context, Intent(context, cls))

    }

    class ResultFragment : Fragment() {

        var resultUtil: ResultUtil? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Keeping the fragment across configuration changes lets resultUtil survive while the
            // launched activity is in front.
            retainInstance = true
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                2 -> {
                    // A user backing out gives RESULT_CANCELED, which leads to cancel; RESULT_OK
                    // with a null intent is also treated as cancel.
                    if (resultCode != Activity.RESULT_OK || data == null) {
                        resultUtil?.cancel?.invoke()

                    } else {
                        resultUtil?.result?.invoke(data)
                    }
                    // Cleared so a later result cannot reach stale callbacks; the next start()
                    // sets it again.
                    resultUtil = null
                }

            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        }
    }

    /**
     * Both stay null unless set, and safe calls make a missing callback a silent no-op.
     */
    private var result: ((Intent) -> Unit)? = null
    private var cancel: (() -> Unit)? = null

    fun result(result: (Intent) -> Unit): ResultUtil {
        this.result = result
        return this
    }

    fun cancel(cancel: () -> Unit): ResultUtil {
        this.cancel = cancel
        return this
    }

    fun start() {
        if (context is FragmentActivity) {
            // Reuse the headless result fragment if it is already attached
            val supportFragmentManager = context.supportFragmentManager
            var fragment = supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
            // This covers both a null lookup and a fragment of another type; commitNow attaches it
            // at once, so the launch below can use it immediately.
            if (fragment !is ResultFragment) {
                fragment = ResultFragment()
                supportFragmentManager.beginTransaction().add(
                        fragment, FRAGMENT_TAG
                ).commitNowAllowingStateLoss()
            }
            // There is one pending instance per activity, so a second start() before the first
            // returns replaces the first one's callbacks.
            fragment.resultUtil = this
            fragment.startActivityForResult(intent, 2)
        } else {
            LogUtil.w(TAG, "请传递FragmentActivity上下文")
        }
    }

}
