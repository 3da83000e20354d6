// Stand-in for Fotoapparat's logger (see io/fotoapparat/Fotoapparat.kt): logcat() writes to the
// Android log.
package io.fotoapparat.log

import android.util.Log

interface Logger {
    fun log(message: String)
}

fun logcat(): Logger = object : Logger {
    override fun log(message: String) {
        Log.d("Fotoapparat", message)
    }
}
