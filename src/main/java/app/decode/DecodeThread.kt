/*
 * Runs VIN recognition on its own handler thread. When the looper is ready, the app signature is
 * checked, and only a matching result makes DecodeHandler load the model. DecodeHandler handles
 * load, frame-decode and release messages in queue order. It reports back through
 * delegate.resultHandler with what -1 (the signature failure message), 1 (model load finished) and
 * 0 (one Result per frame). Frames arrive as NV21 camera data and are cropped, rotated into a
 * Bitmap and passed to MnnDelegate. This handler creates and frees MnnDelegate's native objects on
 * this thread.
 */
package app.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.YuvImage
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log

import app.frame.transform.transformForDegree
import app.signature.SignatureVerifier
import app.vin.AssetUtils

import com.ralrevel.vinocr.data.Frame
import com.ralrevel.vinocr.decode.DecodeDelegate
import com.qz.vinocr.mnn.MNNNetNative

import a.b.a.a.f

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class DecodeThread(private val delegate: DecodeDelegate) : HandlerThread("DecodeThread") {

    /**
     * Assigned in onLooperPrepared, so reading it before the thread has prepared its looper throws
     * UninitializedPropertyAccessException.
     */
    lateinit var decodeHandler: DecodeHandler//解码处理器

    /**
     * signCheckCode==SIGNATURE_MATCH_SUCCESS（签名匹配成功）时才可以装载模型
     */
    private val signCheckDelegate: ReadWriteProperty<DecodeThread, Int> = SignCheckProperty(0, this)
    /**
     * Starts at 0, which SignCheckProperty treats as not yet set; onLooperPrepared assigns it
     * exactly once with the verifier's code.
     */
    private var signCheckCode by signCheckDelegate

    /**
     * True only after start, a successful signature match and while no release is queued; a failed
     * check leaves it false for good.
     */
    val isReady: Boolean
        get() = looper != null && signCheckCode == SIGNATURE_MATCH_SUCCESS && !decodeHandler.hasMessages(DecodeHandler.MSG_RELEASE)

    /**
     * Runs on the new thread before its loop starts. On a signature mismatch the error text is
     * posted to the result handler, but the handler is still created so that quit can post a
     * release.
     */
    override fun onLooperPrepared() {
        val context = delegate.context

        val verifier = SignatureVerifier(context)
        val code = verifier.validate()
        if (code != SIGNATURE_MATCH_SUCCESS) {
            val msg = verifier.message
            Log.e(TAG, msg)
            delegate.resultHandler.obtainMessage(-1, msg).sendToTarget()
        }
        // This must come before the assignment below, because setting signCheckCode to the success
        // value calls getDecodeHandler from afterChange.
        decodeHandler = DecodeHandler(delegate, looper)

        signCheckCode = code
    }

    /**
     * Lets the signature code be written once and starts model loading as a side effect of that
     * write.
     */
    private class SignCheckProperty(initialValue: Int, private val thread: DecodeThread) : ObservableProperty<Int>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // 0→1 passes and posts a load; 1→1 also passes and posts another load, which the
            // modelLoaded guard ignores; 1→any other value throws.
            if (oldValue != 0 && oldValue != newValue) {
                throw IllegalStateException("签名状态被非法修改")
            }
            if (newValue == SIGNATURE_MATCH_SUCCESS) {
                thread.getDecodeHandler().sendEmptyMessage(DecodeHandler.MSG_LOAD_MODEL)
            }
        }
    }

    /**
     * Both quit variants act alike. Queued frames and callbacks are dropped, then a release is
     * posted, and quitSafely lets that already-queued release run before the looper stops.
     */
    override fun quit(): Boolean {
        getDecodeHandler().removeCallbacksAndMessages(null)
        getDecodeHandler().sendEmptyMessage(DecodeHandler.MSG_RELEASE)
        return super.quitSafely()
    }

    override fun quitSafely(): Boolean {
        getDecodeHandler().removeCallbacksAndMessages(null)
        getDecodeHandler().sendEmptyMessage(DecodeHandler.MSG_RELEASE)
        return super.quitSafely()
    }

    /**
     * looper is null only before start(); after start, HandlerThread.getLooper waits until the
     * looper exists.
     */
    fun getDecodeHandler(): Handler {
        if (looper == null) {
            throw IllegalStateException("DecodeThread unStart")
        }
        return decodeHandler
    }

    /**
     * Owns the MnnDelegate and runs every native load, inference and release call on the decode
     * thread's looper.
     */
    class DecodeHandler(private val delegate: DecodeDelegate, looper: Looper) : Handler(looper) {
        companion object {
            /**
             * Message what codes; the result handler uses its own codes (-1, 0, 1).
             */
            internal const val MSG_DECODE_FRAME = 3
            internal const val MSG_LOAD_MODEL = 2
            internal const val MSG_RELEASE = 0
        }

        val mnnDelegate: MnnDelegate = MnnDelegate(delegate.context)
        /**
         * Cleared by the release branch, after which every later message returns at once.
         */
        var active = true
        /**
         * Set once the load attempt finishes, even if the net or session could not be created.
         */
        var modelLoaded = false//模型装载成功
        var dropCount = 0

        override fun handleMessage(msg: Message) {
            if (!active) {
                return
            }
            when (msg.what) {
                // Frees the session before the net it came from. Native handles are then zeroed
                // and references nulled, so a later decode finds no session.
                MSG_RELEASE -> {
                    active = false
                    val session = mnnDelegate.session
                    if (session != null) {
                        // the session was created from this net
                        val sessionNet = mnnDelegate.net!!
                        sessionNet.a()
                        MNNNetNative.nativeReleaseSession(sessionNet.a_5, session.a)
                        session.a = 0L
                    }
                    mnnDelegate.session = null
                    val net = mnnDelegate.net
                    if (net != null) {
                        net.a()
                        MNNNetNative.nativeReleaseNet(net.a_5)
                        net.a_5 = 0L
                    }
                    mnnDelegate.net = null
                    mnnDelegate.inputTensor = null
                }
                MSG_LOAD_MODEL -> {

                    // Guards against a second load request, such as the one a repeated success
                    // assignment posts.
                    if (modelLoaded) {
                        return
                    }
                    val context = mnnDelegate.context
                    val modelPath = mnnDelegate.modelPath

                    val modelFile = File(modelPath)
                    val modelDir = modelFile.parentFile
                    // The parent directory under filesDir is created so the FileOutputStream below
                    // can open the file.
                    if (modelDir != null && !modelDir.exists()) {
                        modelDir.mkdirs()
                    }

                    var bis: InputStream? = null
                    var bos: FileOutputStream? = null
                    // Copies the bundled model out of assets in 8 KiB chunks, overwriting the file
                    // on each load. An IOException is only printed, and the net is then built from
                    // whatever the file holds.
                    try {
                        bis = context.assets.open("che300/vin_mobile.mnn")
                        bos = FileOutputStream(modelFile)
                        val buffer = ByteArray(8 * 1024)
                        var length = bis.read(buffer)
                        while (length != -1) {
                            bos.write(buffer, 0, length)
                            length = bis.read(buffer)
                        }
                        bos.flush()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        AssetUtils.closeQuietly(bis)
                        AssetUtils.closeQuietly(bos)
                    }

                    // A returned handle of 0 means creation failed; net and session then stay
                    // null.
                    val netHandle = MNNNetNative.nativeCreateNetFromFile(modelPath)
                    val net: f?
                    if (0L == netHandle) {
                        Log.e("MNNNetInstance", "Create Net Failed from file $modelPath")
                        net = null
                    } else {
                        net = f(netHandle)
                    }
                    mnnDelegate.net = net
                    if (net != null) {
                        var config = mnnDelegate.config
                        net.a()
                        // The session uses the thread count and settings stored in config by
                        // MnnDelegate's init block.
                        val sessionPtr = MNNNetNative.nativeCreateSession(net.a_5, config.a_5, config.b, config.c, config.d)
                        val session: f.b?
                        if (0L == sessionPtr) {
                            Log.e("MNNNetInstance", "Create Session Error")
                            session = null
                        } else {
                            session = net.b(sessionPtr)
                        }
                        mnnDelegate.session = session
                    }

                    val sess = mnnDelegate.session
                    if (sess != null) {
                        // the session was created from this net
                        val sessionNet = mnnDelegate.net!!
                        val inputTensn: String? = null

                        val tensorInputPointer = MNNNetNative.nativeGetSessionInput(sessionNet.a_5, sess.a, inputTensn)
                        val input: f.b.a_2?
                        if (0L == tensorInputPointer) {
                            Log.e("MNNNetInstance", "Can't find seesion input: " + inputTensn)
                            input = null
                        } else {
                            input = sess.a_2(tensorInputPointer)
                        }
                        if (input != null) {
                            val dims = MNNNetNative.nativeTensorGetDimensions(input.b)
                            // The input tensor's first dimension is forced to 1 before the
                            // reshape, and the session is reshaped afterwards so its buffers
                            // match.
                            dims[0] = 1
                            MNNNetNative.nativeReshapeTensor(sessionNet.a_5, input.b, dims)
                            input.a = null
                        }
                        mnnDelegate.inputTensor = input

                        MNNNetNative.nativeReshapeSession(sessionNet.a_5, sess.a)
                    }
                    // This is reached even when net or session creation failed; decode then logs
                    // and returns empty text.
                    modelLoaded = true
                    delegate.resultHandler.obtainMessage(1).sendToTarget()
                }
                MSG_DECODE_FRAME -> {
                    // Frames that arrive before loading finishes are dropped without any result.
                    if (!modelLoaded) {
                        return
                    }
                    sendEmptyMessage(-1)

                    val frame = msg.obj as Frame
                    val fst = System.currentTimeMillis()

                    // Read for every frame, so a new crop rectangle applies from the next frame
                    // on; null throws before any conversion.
                    val rect = delegate.frameCropRect

                    val yuv = frame.data
                    val width = frame.width
                    val height = frame.height
                    val rotation = frame.rotation

                    val bitmap: Bitmap?
                    if (rect == null) {
                        throw IllegalArgumentException("帧识别时frameCropRect不可为null")
                    } else {
                        val transformHelper = transformForDegree(rotation)

                        // The crop rectangle is mapped with the frame's rotation and size, and the
                        // mapped region is what gets compressed below.
                        val bitmapRect = transformHelper.mapRect(rect, width, height)
                        val yuvImage = YuvImage(yuv, ImageFormat.NV21, width, height, null)

                        val out = ByteArrayOutputStream()
                        // JPEG quality is 100. If compression fails only a warning is logged,
                        // decodeByteArray may then return null, and decode handles a null bitmap.
                        if (!yuvImage.compressToJpeg(bitmapRect, 100, out)) {
                            Log.w("FrameCropHelper", "yuvToBitmap error")
                        }
                        val imageBytes = out.toByteArray()
                        val bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)

                        if (bm == null) {
                            bitmap = null
                        } else {
                            val matrix = transformHelper.matrixFor(bitmapRect)
                            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
                            // createBitmap can return the source unchanged; only a separate copy
                            // lets the source be recycled.
                            if (bitmap !== bm) {
                                bm.recycle()
                            }
                        }
                    }

                    // Timings in ms, e.g. fst=1000, fd=1030, nd=1100 give frame=30, ocr=70,
                    // all=100.
                    val fd = System.currentTimeMillis()
                    val result = mnnDelegate.decode(bitmap)
                    val nd = System.currentTimeMillis()
                    result.frame = fd - fst
                    result.ocr = nd - fd
                    result.all = nd - fst
                    result.dropCount = dropCount
                    delegate.resultHandler.obtainMessage(0, result).sendToTarget()
                }
            }
        }
    }

    companion object {

        private val TAG = "DecodeThread"
        /**
         * 0 is reserved as the unset state that SignCheckProperty checks for.
         */
        private val SIGNATURE_MATCH_SUCCESS = 1
    }
}
