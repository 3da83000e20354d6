/*
 * Base activity that sets up toast, progress and optional logger helpers, registers with EventBus,
 * and asks for location permission on every resume. The platform's permission results go to
 * PermissionUtil through the forwarding override. onDestroy clears the PermissionUtil callback,
 * the EventBus registration and the logger. Touch dispatch times ACTION_DOWN events to close or
 * open the logger and never consumes an event.
 */
package com.fennetra.baselibrary.kot.base

import android.app.Activity
import android.os.Bundle
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity

import com.ly.baselibrary.ui.AppLogger
import com.ly.baselibrary.ui.AppProgress
import com.ly.baselibrary.ui.AppToast
import com.ly.baselibrary.util.PermissionUtil
import com.ly.baselibrary.util.WindowUtil
import com.fennetra.ext.java.safe

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

open class BaseActivity : AppCompatActivity(), IBaseView {

    /**
     * Time of the previous ACTION_DOWN; each new down within 400 ms of it extends the sequence
     * counted in touchCount.
     */
    private var lastTouchTime: Long = 0
    private var touchCount = 1

    lateinit var activity: Activity
    lateinit var mToast: AppToast
    var mAppLogger: AppLogger? = null
    lateinit var mProgress: AppProgress

    protected var NAME: String? = null

    override val root: Activity
        get() = activity
    override val toast: AppToast
        get() = mToast
    override val progress: AppProgress
        get() = mProgress

    // Function forms that Kotlin subclasses call; JVM names differ from the property getters.
    @JvmName("getActivityOf")
    fun getActivity(): Activity = activity

    @JvmName("getToastOf")
    fun getToast(): AppToast = mToast

    @JvmName("getProgressOf")
    fun getProgress(): AppProgress = mProgress

    @JvmName("getMProgressOf")
    fun getMProgress(): AppProgress = mProgress

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the lateinit fields behind root, toast and progress
        // are already set if read during it.
        activity = this
        mToast = AppToast(activity)
        mProgress = AppProgress(activity)
        super.onCreate(savedInstanceState)

        WindowUtil.topBarAlpha(this)
        safe { EventBus.getDefault().register(this) }

        // Created up front only when isShow is set; otherwise a triple tap can create it later if
        // isEnable.
        if (AppLogger.isShow) {
            mAppLogger = AppLogger(activity)
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, not just once; ok does nothing, while error finishes the activity.
        PermissionUtil.request(activity, PermissionUtil.Permission.LOCATION, object : PermissionUtil.PermissionCallback {
            override fun error() {
                finish()
            }

            override fun ok() {

            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        // Drops the callback from onResume, which holds this activity through its finish call.
        PermissionUtil.clearCallback()
        EventBus.getDefault().unregister(this)
        AppLogger.clear(false)
        super.onDestroy()
    }

    @Subscribe
    fun onLogger(msg: String) {
        // Other String events are ignored, and the safe call makes this a no-op when no logger
        // exists.
        if (msg == "logger") {
            mAppLogger?.notifyData()
        }
    }

    // Quick taps: a double tap closes the logger, a triple tap near the top of the screen opens it.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            // Example: downs at 0, 300 and 650 ms give counts 1, 2 and 3, since each gap is under
            // 400 ms; a 500 ms gap resets to 1.
            if (System.currentTimeMillis() - lastTouchTime < 400) {
                touchCount++
                if (touchCount == 2) {
                    if (mAppLogger != null && mAppLogger!!.isShow) {
                        mAppLogger?.close()
                    }
                }
                // rawY is in screen pixels, so only a third tap within the top 210 pixels opens
                // the logger.
                if (touchCount == 3 && ev.rawY < 210) {
                    if (mAppLogger == null) {
                        if (AppLogger.isEnable) {
                            mAppLogger = AppLogger(activity)
                        }
                    }
                    mAppLogger?.show()
                }
            } else {
                touchCount = 1
            }
            lastTouchTime = System.currentTimeMillis()
        }
        if (ev != null && ev.action == MotionEvent.ACTION_MOVE) {
            // A drag zeroes the count so a swipe does not join a tap sequence.
            touchCount = 0
        }
        return super.dispatchTouchEvent(ev)
    }
}
