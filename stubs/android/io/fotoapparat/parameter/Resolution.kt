// Stand-in for Fotoapparat's resolution (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.parameter

data class Resolution(val width: Int, val height: Int)
