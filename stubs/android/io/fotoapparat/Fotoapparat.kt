// Stand-in for Fotoapparat (io.fotoapparat, camera library; not served by Maven Central): a plain
// camera that lets the VIN scan screen run. There is no camera here, so start() opens none and no
// frame ever reaches the frame processor.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraRenderer
import io.fotoapparat.view.FocusView

class Fotoapparat(
    private val context: Context,
    private val view: CameraRenderer,
    private val focusView: FocusView? = null,
    private val lensPosition: LensPositionSelector,
    private val scaleType: ScaleType = ScaleType.CenterCrop,
    private val cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    private val cameraErrorCallback: (CameraException) -> Unit = {},
    private val logger: Logger? = null
) {
    var isStarted = false
        private set

    fun start() {
        isStarted = true
        logger?.log("Fotoapparat stand-in: no camera on this device")
    }

    fun stop() {
        isStarted = false
    }
}
