// Stand-in for Fotoapparat's camera configuration (see io/fotoapparat/Fotoapparat.kt).
package io.fotoapparat.configuration

import io.fotoapparat.preview.Frame

class CameraConfiguration(val frameProcessor: ((Frame) -> Unit)? = null)
