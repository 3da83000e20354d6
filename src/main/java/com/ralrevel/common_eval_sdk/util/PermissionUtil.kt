package com.ralrevel.common_eval_sdk.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for runtime permissions: granted runs when all are given. A forced request (force(name))
 * that is refused explains why and offers to ask again or leave the screen; otherwise denied runs.
 */
class PermissionUtil private constructor(private val activity: Activity) {
    private val permissions = ArrayList<String>()
    private var forceName: String? = null
    private var onGranted: () -> Unit = {}
    private var onDenied: () -> Unit = {}

    fun permission(vararg permission: String) = apply { permissions.addAll(permission) }

    fun force(name: String) = apply { forceName = name }

    fun granted(action: () -> Unit) = apply { onGranted = action }

    fun denied(action: () -> Unit) = apply { onDenied = action }

    fun request() {
        val missing = permissions.filter { !checkSelfPermission(activity, it) }
        if (missing.isEmpty()) {
            onGranted()
            return
        }
        val manager = (activity as FragmentActivity).supportFragmentManager
        val fragment = RequestFragment()
        fragment.onResult = { allGranted ->
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            when {
                allGranted -> onGranted()
                forceName != null -> forceDialog()
                else -> onDenied()
            }
        }
        manager.beginTransaction().add(fragment, "permission_request").commitNowAllowingStateLoss()
        @Suppress("DEPRECATION")
        fragment.requestPermissions(missing.toTypedArray(), REQUEST_CODE)
    }

    private fun forceDialog() {
        DialogBuilder.newBuilder(activity)
            .title("权限申请")
            .message("缺少${forceName}权限，无法继续，请允许后重试")
            .cancelText("退出")
            .sureText("重试")
            .cancelable(false)
            .onCancelClickListener { activity.finish() }
            .onSureClickListener { request() }
            .show()
    }

    /**
     * Receives the answer of the permission request for the activity, which forwards none.
     */
    class RequestFragment : Fragment() {
        var onResult: ((Boolean) -> Unit)? = null

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) {
                onResult?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            }
        }
    }

    companion object {
        private const val REQUEST_CODE = 0x4d4a

        @JvmStatic
        fun with(activity: Activity) = PermissionUtil(activity)

        @JvmStatic
        fun checkSelfPermission(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }
}
