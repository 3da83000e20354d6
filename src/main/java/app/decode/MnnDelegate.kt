/*
 * Holds the native inference objects and conversion settings for VIN recognition and turns a
 * Bitmap into a Result. DecodeThread's handler fills net, session and inputTensor when it loads
 * the model at modelPath and clears them on release. decode reads those same fields on that
 * thread. It copies the bitmap into the input tensor, runs the session, and reads one character
 * per output step. The text and a VIN validity flag go into the Result.
 */
package app.decode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Log

import app.vin.VinValidator

import com.ralrevel.vinocr.data.Result
import com.qz.vinocr.mnn.MNNNetNative

import a.b.a.a.a_2
import a.b.a.a.b
import a.b.a.a.d
import a.b.a.a.e
import a.b.a.a.f

class MnnDelegate(internal val context: Context) {

    /**
     * Null until the model loads and again after release; decode checks session and inputTensor
     * before using them.
     */
    internal var net: f? = null
    internal var session: f.b? = null
    internal var inputTensor: f.b.a_2? = null

    internal val config = f.a_2()
    internal val params: b = b()


    /**
     * The handler copies the asset model here on every load.
     */
    val modelPath = "${context.filesDir}/che300/vin_mobile.mnn"

    init {
        val processors = Runtime.getRuntime().availableProcessors()
        // At least 4 threads: a 2-core device gets 4 and an 8-core device gets 8.
        val count = Math.max(4, processors)
        Log.i("MNNDelegate", "ThreadCount: $count")
        config.b = count
        config.a_5 = a_2.FORWARD_CPU.a

        val inputFormat = d.RGBA
        val filterType = e.ZERO
        val means = floatArrayOf(0F)
        // With mean 0 and scale 1/256, a channel value of 255 becomes about 0.996 and 0 stays 0.
        val normals = floatArrayOf(1 / 256.0F)

        params.f = filterType
        params.a_5 = means
        params.b = normals
        params.d_3 = d.GRAY
    }

    /**
     * Always returns a Result. A null bitmap or a missing session skips inference, leaving the
     * text empty.
     */
    fun decode(bm: Bitmap?): Result {
        var bm = bm
        val result = Result()
        var vin = ""

        // Running once, the loop lets each break jump straight to the shared code that fills the
        // Result.
        do {
            if (bm == null) {
                Log.w("MNNDelegate", "decode bitmap is null")
                break
            }
            val inputTensor = this.inputTensor
            val session = this.session
            if (inputTensor == null || session == null) {
                Log.e("MNNDelegate", "prepared error")
                break
            }
            // the session was created from this net
            val sessionNet = net!!

            var inputFormat = d.RGBA
            // RGB_565 bitmaps select d.RGB; every other config keeps d.RGBA.
            when (bm!!.config) {
                Bitmap.Config.RGB_565 -> inputFormat = d.RGB
                else -> {}
            }
            params.c_3 = inputFormat

            // A new Matrix is the identity, so af holds the 3×3 identity values.
            val matrix = Matrix()

            val af = FloatArray(9)
            matrix.getValues(af)
            MNNNetNative.nativeConvertBitmapToTensor(bm, inputTensor.b, params.d_3.a, params.e_3.a, params.f.a,
                    af, params.a_5, params.b)

            MNNNetNative.nativeRunSession(sessionNet.a_5, session.a)
            val output: f.b.a_2?
            val ptr = MNNNetNative.nativeGetSessionOutput(sessionNet.a_5, session.a, null)
            if (0L == ptr) {
                Log.e("MNNNetInstance", "Can't find seesion output: " + null)
                output = null
            } else {
                output = session.a_2(ptr)
            }
            if (output != null) {
                if (output.a == null) {
                    // Calling with a null array, its return value sizes the buffer, which is
                    // allocated once and reused on later calls.
                    output.a = FloatArray(MNNNetNative.nativeTensorGetData(output.b, null as FloatArray?))
                }
                MNNNetNative.nativeTensorGetData(output.b, output.a)
                val af2 = output.a

                // The output is read as 35 steps of 37 class scores each; step i starts at offset
                // i*37, so step 2 covers 74..110.
                val td = 35
                val w = 37

                val sb = StringBuilder()
                val da: FloatArray

                da = FloatArray(w)

                // take the best class per step, skipping index 0 and repeats of the previous step
                var lastIndex = 0
                for (i in 0 until td) {
                    System.arraycopy(af2, i * w, da, 0, w)

                    var maxValue = da[0]
                    var valueIndex = 0

                    // Uses strict greater-than, so on equal scores the lower index wins.
                    for (j in 1 until w) {
                        if (da[j] > maxValue) {
                            maxValue = da[j]
                            valueIndex = j
                        }
                    }
                    // Scores picking indices 5,5,0,5 produce "44": the second 5 repeats the
                    // previous step, the 0 is skipped and resets lastIndex, so the last 5 counts
                    // again.
                    if (valueIndex >= 1 && lastIndex != valueIndex) {
                        sb.append("-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"[valueIndex])
                    }
                    lastIndex = valueIndex
                }
                vin = sb.toString()
            }

        } while (false)

        // Validation runs even when no text was produced.
        val isvin = VinValidator.isValidVin(vin)
        result.text = vin
        result.isVin = (isvin)
        // The bitmap is attached as given, including null.
        result.bitmap = (bm)

        return result
    }
}
