/*
 * Starts a DecodeThread when built, sends camera frames or bitmaps to its decode handler, and gets
 * results back on the main thread through handleMessage. Frame results go to performResult, which
 * reports each frame to decodeResult and reports a VIN only after the same text has repeated.
 * MSG_PREPARED marks the delegate ready and fires onPreparedCallback, whether that callback was
 * set before or after preparation. destroy clears the listener, stops the thread and drops results
 * still waiting on the main thread.
 */
package com.ralrevel.vinocr.decode

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.ArrayMap
import android.util.Log
import android.widget.Toast
import app.decode.DecodeThread
import com.ralrevel.vinocr.data.Frame
import com.ralrevel.vinocr.data.Result
import com.ralrevel.vinocr.interfaces.DecodeResult
import com.ralrevel.vinocr.interfaces.FrameCropRect
import com.ralrevel.vinocr.interfaces.OnPreparedCallback

/**
 * OCR decode delegate.
 */
class DecodeDelegate(
        context: Context?,
        internal val frameCropRect: FrameCropRect?
) : Handler.Callback {

    companion object {
        const val TAG = "DecodeDelegate"

        const val RESULT_ERROR = -1
        const val RESULT_SCAN = 0
        const val MSG_PREPARED = 1
    }

    internal val context: Context

    /**
     * Decode thread instance.
     */
    private val decodeThread = DecodeThread(this)
    /**
     * Built on the main looper with this delegate as callback, so handleMessage and every listener
     * call run on the main thread.
     */
    internal val resultHandler = Handler(Looper.getMainLooper(), this)// 结果分发器：子线程分发到主线程处理

    private var onPrepared = false

    var onPreparedCallback: OnPreparedCallback? = null
        set(value) {
            field = value
            // A callback set after MSG_PREPARED has already arrived is called at once, so a late
            // caller still gets the prepared event.
            if (onPrepared && value != null) {
                value.onPrepared(this)
            }
        }

    /**
     * Maps each recognized VIN text to how many times it has been seen.
     */
    private val resultMap = ArrayMap<String, Int>()

    var decodeResult: DecodeResult? = null


    init {
        if (context == null) {
            throw IllegalArgumentException("context must not null")
        }
        // Only the application context is kept, so the delegate does not hold on to an activity.
        this.context = context.applicationContext
        decodeThread.start()
    }

    fun decode(frame: Frame?) {
        if (null == frame) {
            Log.w(TAG, "frame must not null")
            return
        }
        // Frames that arrive before the thread is ready, or while the model is not loaded or not
        // active, are dropped without being counted.
        if (decodeThread.isReady) {
            (decodeThread.decodeHandler as DecodeThread.DecodeHandler).apply {
                if (modelLoaded && active) {
                    // While a RESULT_ERROR message is waiting in the decode handler, each new
                    // frame only raises dropCount, so three such frames give 3. The next frame
                    // that gets queued resets it to 0.
                    if (hasMessages(RESULT_ERROR)) {
                        dropCount++
                    } else {
                        dropCount = 0
                        // 3: frame message of the decode handler
                        obtainMessage(3, frame).sendToTarget()
                    }
                }
            }
        }
    }

    fun decode(bitmap: Bitmap?): Result? {
        if (bitmap == null) {
            Log.w(TAG, "bitmap must not null")
            return null
        } else if (bitmap.isRecycled) {
            Log.w(TAG, "bitmap is recycled")
            return null
        }

        // Unlike the frame path, this runs recognition on the calling thread and returns the
        // result directly.
        return if (decodeThread.isReady && !bitmap.isRecycled) {
            (decodeThread.decodeHandler as DecodeThread.DecodeHandler).mnnDelegate.decode(bitmap)
        } else {
            null
        }
    }

    /**
     * 处理VIN识别ing的结果：追加、收集、聚类数据更新
     * 这里统计相同VIN出现n次以上，才显示结果！！！
     */
    private fun performResult(vinResult: Result) {
        // With no listener set, the result is discarded and does not count toward any VIN.
        val decodeResult = this.decodeResult ?: return
        decodeResult.onFrameResult(vinResult)

        val text = vinResult.text
        if (text != null && vinResult.isVin) {
            // For example, the third match of a text gives count 3 and is reported, and a fourth
            // match gives 4, which is reported again.
            val count = (resultMap[text] ?: 0) + 1
            resultMap[text] = count

            // The threshold uses this text's own count. A VIN is reported only once the same
            // text has been recognized at least 3 times.
            if (count >= 3) {
                decodeResult.onVinResult(vinResult)
            }
        }
    }

    /**
     * Destroy the decode delegate.
     */
    fun destroy() {
        // Already queued decode messages still finish. Clearing the result listener and removing
        // pending main-thread messages stops results from being delivered after destroy.
        decodeResult = null
        decodeThread.quitSafely()
        resultHandler.removeCallbacksAndMessages(null)
    }

    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // 扫码结果
            RESULT_SCAN -> {
                val `object` = msg.obj as Result
                performResult(`object`)
            }
            RESULT_ERROR -> {
                Toast.makeText(context, msg.obj as String, Toast.LENGTH_LONG).show()
            }
            MSG_PREPARED -> {
                onPrepared = true
                onPreparedCallback?.onPrepared(this)
            }
            else -> {
                // Any message code other than the three above throws.
                throw IllegalArgumentException("unknow msg code")
            }
        }
        return true
    }
}
