/*
 * Normalises a rotation angle, records it in frameDegree and returns the matching singleton
 * transform. Any angle that is not a multiple of 90 throws IllegalArgumentException.
 */
package app.frame.transform

import android.util.Log
import app.frame.transform.BaseFrameTransform.SameSizeTransform.Rotate0Transform
import app.frame.transform.BaseFrameTransform.SameSizeTransform.Rotate180Transform
import app.frame.transform.BaseFrameTransform.SwappedSizeTransform.Rotate90Transform
import app.frame.transform.BaseFrameTransform.SwappedSizeTransform.Rotate270Transform
import kotlin.properties.Delegates

/**
 * Starts at -1, so the first degree recorded always logs, and later calls log only when the value
 * changes.
 */
private val frameDegreeDelegate = Delegates.observable(-1) { _, old, new ->
  if (old != new) {
    Log.d("FrameCropHelper", "frame degree: $new")
  }
}

internal var frameDegree by frameDegreeDelegate

internal fun transformForDegree(degree: Int): FrameCropMapper {
  // Brings negative and large angles into 0..359: -90 gives 270 and 450 gives 90.
  val degree = (degree % 360 + 360) % 360 // to 0 ~ 359
  frameDegree = degree
  return when (degree) {
    0 -> Rotate0Transform
    90 -> Rotate90Transform
    180 -> Rotate180Transform
    270 -> Rotate270Transform
    else -> {
      throw IllegalArgumentException("Frame rotation error")
    }
  }
}
