// Stand-in for Fotoapparat's preview views (see io/fotoapparat/Fotoapparat.kt): CameraView holds
// the TextureView the preview would be drawn on, FocusView the focus marker.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout

interface CameraRenderer

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), CameraRenderer {
    init {
        addView(TextureView(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }
}

class FocusView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
