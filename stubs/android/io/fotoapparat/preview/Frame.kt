// Stand-in for Fotoapparat's preview frame (see io/fotoapparat/Fotoapparat.kt): NV21 bytes, their
// size and the rotation of the picture.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
