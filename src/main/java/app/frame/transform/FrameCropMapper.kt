package app.frame.transform

import android.graphics.Matrix
import android.graphics.Rect
import com.ralrevel.vinocr.interfaces.FrameCropRect

/**
 * Maps the scan area shown on screen onto a camera frame of another size and rotation: the part
 * of the frame to cut out, and the matrix that turns the cut-out upright at the model's input size.
 */
internal interface FrameCropMapper {
    fun computeCropRect(frameCropRect: FrameCropRect, frameWidth: Int, frameHeight: Int): Rect

    fun computeMatrix(cutoutRect: Rect): Matrix

    fun mapRect(frameCropRect: FrameCropRect, frameWidth: Int, frameHeight: Int): Rect =
        computeCropRect(frameCropRect, frameWidth, frameHeight)

    fun matrixFor(cutoutRect: Rect): Matrix = computeMatrix(cutoutRect)
}
