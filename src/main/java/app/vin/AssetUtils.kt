/*
 * Small helpers: read a whole asset into a byte array, divide integers as floats, and close a
 * stream while ignoring any IOException.
 */
package app.vin

import android.content.Context

import java.io.Closeable
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun Context.readAssetBytes(assetFile: String): ByteArray {
    val stream: InputStream = assets.open(assetFile)
    try {
        return stream.readBytes()
    } finally {
        // The stream is closed whether or not readBytes throws; a failure in assets.open is thrown
        // before the try, so there is nothing to close.
        stream.closeQuietly()
    }
}

fun Int.halve(): Float {
    return this.toFloat() / 2f
}

fun Int.ratio(other: Int): Float {
    return this.toFloat() / other.toFloat()
}

fun Closeable?.closeQuietly() {
    try {
        this?.close()
    } catch (ignored: IOException) {
    }
}

object AssetUtils {
    fun closeQuietly(closeable: Closeable?) = closeable.closeQuietly()
}
