// Stand-in for Fotoapparat's lens selectors (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.selector

enum class LensPosition { Back, Front }

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }
