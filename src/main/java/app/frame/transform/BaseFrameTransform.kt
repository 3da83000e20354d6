/*
 * Maps a crop rectangle drawn on a preview container into frame pixel coordinates for one of four
 * rotations, and builds a matrix that rotates and scales a cut-out region. computeCropRect picks
 * the container dimensions, passed through flipDimensions for 90 and 270. Each rotation object
 * then moves the rect into rotated coordinates in outputRect, and scaleRectInto rescales it by the
 * frame-to-container ratios. The rotation objects are singletons that return their own outputRect
 * or matrix field, so every call overwrites the result from the previous call on the same object.
 */
package app.frame.transform

import android.graphics.Matrix
import android.graphics.Rect
import app.vin.halve
import app.vin.ratio
import com.ralrevel.vinocr.interfaces.FrameCropRect
import kotlin.math.min
import kotlin.math.roundToInt

internal sealed class BaseFrameTransform(
    protected val rotationDegree: Int,
) : FrameCropMapper {
  protected val matrix = Matrix()
  protected val outputRect: Rect = Rect()

  // Scales the given rect by the factors and stores the result in outputRect.
  protected fun scaleRectInto(
    rect: Rect,
    scaleX: Float,
    scaleY: Float,
  ) {
    // All four values are read before outputRect.set, so outputRect itself can be passed as rect.
    // Width and height are rounded on their own instead of rounding right and bottom: left 10 and
    // width 20 at scale 1.5 give left 15 and right 45.
    val left = (rect.left * scaleX).roundToInt()
    val top = (rect.top * scaleY).roundToInt()
    val width = (rect.width() * scaleX).roundToInt()
    val height = (rect.height() * scaleY).roundToInt()
    outputRect.set(left, top, left + width, top + height)
  }

  sealed class SameSizeTransform(
    rotationDegree: Int,
  ) : BaseFrameTransform(rotationDegree) {

    override fun computeCropRect(frameCropRect: FrameCropRect, frameWidth: Int, frameHeight: Int): Rect {
      // Throws NullPointerException when the FrameCropRect has no cropRect, so callers must set it
      // first.
      val cropRect = frameCropRect.cropRect!!
      val (containerWidth, containerHeight) = frameCropRect.containerSize

      return computeRotatedCropRect(cropRect, containerWidth, containerHeight, frameWidth, frameHeight)
    }

    protected abstract fun computeRotatedCropRect(
      cropRect: Rect,
      containerWidth: Int,
      containerHeight: Int,
      frameWidth: Int,
      frameHeight: Int,
    ): Rect

    // No rotation: the crop rect keeps its position in the container.
    object Rotate0Transform : SameSizeTransform(0) {
      override fun computeRotatedCropRect(
        cropRect: Rect,
        containerWidth: Int,
        containerHeight: Int,
        frameWidth: Int,
        frameHeight: Int,
      ): Rect {
        val left = cropRect.left
        val top = cropRect.top
        val width = cropRect.width()
        val height = cropRect.height()

        outputRect.set(left, top, left + width, top + height)
        scaleRectInto(outputRect, frameWidth.ratio(containerWidth), frameHeight.ratio(containerHeight))
        return outputRect
      }
    }

    // Rotated by 180 degrees: the crop rect is mirrored on both axes.
    object Rotate180Transform : SameSizeTransform(180) {
      override fun computeRotatedCropRect(
        cropRect: Rect,
        containerWidth: Int,
        containerHeight: Int,
        frameWidth: Int,
        frameHeight: Int,
      ): Rect {
        // Mirrors on both axes. In a 1000 by 2000 container, a rect spanning 100..500 across and
        // 200..300 down becomes left 1000 - 500 = 500 and top 2000 - 300 = 1700, keeping its 400
        // by 100 size.
        val left = containerWidth - cropRect.right
        val top = containerHeight - cropRect.bottom
        val width = cropRect.width()
        val height = cropRect.height()

        outputRect.set(left, top, left + width, top + height)
        scaleRectInto(outputRect, frameWidth.ratio(containerWidth), frameHeight.ratio(containerHeight))
        return outputRect
      }
    }

    override fun computeMatrix(cutoutRect: Rect): Matrix {
      matrix.reset()
      // Rotates about the cutout centre, then scales uniformly about the origin by the smaller of
      // the two ratios, with 280 taken against the width and 32 against the height.
      matrix.postRotate(rotationDegree.toFloat(), cutoutRect.width().halve(), cutoutRect.height().halve())
      val scale = minOf(
          280.ratio(cutoutRect.width()),
          32.ratio(cutoutRect.height())
      )
      matrix.postScale(scale, scale)
      return matrix
    }
  }

  sealed class SwappedSizeTransform(
    rotationDegree: Int,
  ) : BaseFrameTransform(rotationDegree) {
    override fun computeCropRect(frameCropRect: FrameCropRect, frameWidth: Int, frameHeight: Int): Rect {
      val cropRect = frameCropRect.cropRect!!
      // The container size from flipDimensions is paired with the swapped width and height that
      // each subclass below produces.
      val (containerWidth, containerHeight) = frameCropRect.containerSize.flipDimensions()

      return computeRotatedCropRect(cropRect, containerWidth, containerHeight, frameWidth, frameHeight)
    }

    protected abstract fun computeRotatedCropRect(
      cropRect: Rect,
      containerWidth: Int,
      containerHeight: Int,
      frameWidth: Int,
      frameHeight: Int,
    ): Rect

    // Rotated by 90 degrees: width and height of the crop rect are swapped.
    object Rotate90Transform : SwappedSizeTransform(90) {
      override fun computeRotatedCropRect(
        cropRect: Rect,
        containerWidth: Int,
        containerHeight: Int,
        frameWidth: Int,
        frameHeight: Int,
      ): Rect {
        // With a 1000 by 2000 container after flipping and a crop rect spanning 100..500 across
        // and 200..300 down, this gives left 200, top 2000 - 500 = 1500, width 100 and height 400.
        val left = cropRect.top
        val top = containerHeight - cropRect.right
        val width = cropRect.height()
        val height = cropRect.width()

        outputRect.set(left, top, left + width, top + height)
        scaleRectInto(outputRect, frameWidth.ratio(containerWidth), frameHeight.ratio(containerHeight))
        return outputRect
      }
    }

    // Rotated by 270 degrees: width and height of the crop rect are swapped.
    object Rotate270Transform : SwappedSizeTransform(270) {
      override fun computeRotatedCropRect(
        cropRect: Rect,
        containerWidth: Int,
        containerHeight: Int,
        frameWidth: Int,
        frameHeight: Int,
      ): Rect {
        // With the same container and rect, this gives left 1000 - 300 = 700, top 100, width 100
        // and height 400.
        val left = containerWidth - cropRect.bottom
        val top = cropRect.left
        val width = cropRect.height()
        val height = cropRect.width()

        outputRect.set(left, top, left + width, top + height)
        scaleRectInto(outputRect, frameWidth.ratio(containerWidth), frameHeight.ratio(containerHeight))
        return outputRect
      }
    }

    override fun computeMatrix(cutoutRect: Rect): Matrix {
      matrix.reset()
      matrix.postRotate(rotationDegree.toFloat(), cutoutRect.width().halve(), cutoutRect.height().halve())
      // Here 280 is checked against the height and 32 against the width, the reverse of the
      // same-size case.
      val scale = min(
          280.ratio(cutoutRect.height()),
          32.ratio(cutoutRect.width())
      )
      matrix.postScale(scale, scale)
      return matrix
    }
  }
}
