/*
 * Draws a scaled-down diagram of scanning geometry: the full frame as a dashed outline and a
 * screen rectangle and a scan rectangle as solid outlines. It adds a green origin marker at the
 * screen rectangle's top-left and a red marker at the frame corner chosen by the rotation, and it
 * can stretch a bitmap into the scan rectangle. set must be called first, since it supplies the
 * size the view measures to; setScanBitmap and setRotation only trigger a redraw. All geometry is
 * kept at one fifth of what callers pass in.
 */
package com.ralrevel.vinocr

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.ralrevel.vinocr.data.Size

class ScanMapView : View {

    /**
     * The scaled frame size, used as the measured size; until set is called it is 0 by 0, so the
     * view takes no space.
     */
    private val size = Size(0, 0)
    private val screenRect: Rect = Rect()
    private val scanRect: Rect = Rect()
    /**
     * Only 0, 90, 180 and 270 draw a red marker; any other value draws none.
     */
    private var rotation: Int = 0

    private var scanBitmap: Bitmap? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
    private val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // Dashes and gaps are 3dp each, and the pattern starts 2dp in.
        pathEffect = DashPathEffect(floatArrayOf(dip(3F), dip(3F)), dip(2F))
        color = Color.WHITE
        style = Paint.Style.STROKE
    }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = dip(6F)
        textSkewX = -0.25F
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
    }

    /**
     * The factor applied to every size and coordinate in set; for example, a 1080 by 1920 frame is
     * drawn as 216 by 384.
     */
    private val scale = 0.2F

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    fun set(size: Size, screenRect: Rect, scanRect: Rect) {
        this.size.set(size.width.scaleInt(), size.height.scaleInt())
        this.screenRect.set(
            screenRect.left.scaleInt(),
            screenRect.top.scaleInt(),
            screenRect.right.scaleInt(),
            screenRect.bottom.scaleInt()
        )
        this.scanRect.set(
            scanRect.left.scaleInt(),
            scanRect.top.scaleInt(),
            scanRect.right.scaleInt(),
            scanRect.bottom.scaleInt()
        )
        // The measured size changes, so a new layout pass is needed, not just a redraw.
        requestLayout()
    }

    fun setScanBitmap(bitmap: Bitmap?) {
        this.scanBitmap = bitmap
        invalidate()
    }

    fun setRotation(rotation: Int) {
        if (rotation == this.rotation) return
        this.rotation = rotation
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Parent constraints are ignored; the view is always exactly the scaled frame size.
        setMeasuredDimension(size.width, size.height)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // draw background
        canvas.drawColor(0x66000000)

        // draw borders
        Path().apply {
            addRect(0F, 0F, size.width.toFloat(), size.height.toFloat(), Path.Direction.CW)
            canvas.drawPath(this, dashPaint)
        }
        Path().apply {
            addRect(RectF(screenRect), Path.Direction.CW)
            // Both outlines are stroked, so the opposite winding of the scan rectangle does not
            // change what is drawn; winding would only matter for a fill.
            addRect(RectF(scanRect), Path.Direction.CCW)

            canvas.drawPath(this, paint)
        }

        // draw points
        val offset = dip(2.5F)
        pointPaint.color = Color.GREEN
        canvas.drawOval(
            RectF(
                screenRect.left - offset,
                screenRect.top - offset,
                screenRect.left + offset,
                screenRect.top + offset
            ), pointPaint
        )
        val textOffset = dip(5F)
        // The green labels sit just inside the screen rectangle's top and left edges, near the
        // frame's middle but shifted back by textOffset. The red labels below are shifted forward
        // instead, so the two sets do not overlap.
        canvas.drawText(
            "x",
            0,
            "x".length,
            size.width / 2F - textOffset,
            screenRect.top + textOffset,
            pointPaint
        )
        canvas.drawText(
            "y",
            0,
            "y".length,
            screenRect.left + textOffset,
            size.height / 2F - textOffset,
            pointPaint
        )
        pointPaint.color = Color.RED
        // The red marker and its labels follow the rotation: 0 puts the dot at the top-left
        // corner, 90 at top-right, 180 at bottom-right and 270 at bottom-left. In each case, the x
        // and y labels sit on the two frame edges that meet at that corner.
        when (rotation) {
            0 -> {
                canvas.drawOval(
                    RectF(-offset, -offset, offset, offset),
                    pointPaint
                )
                canvas.drawText(
                    "x",
                    0,
                    "x".length,
                    size.width / 2F + textOffset,
                    textOffset,
                    pointPaint
                )
                canvas.drawText(
                    "y",
                    0,
                    "y".length,
                    textOffset,
                    size.height / 2F + textOffset,
                    pointPaint
                )
            }
            90 -> {
                canvas.drawOval(
                    RectF(
                        size.width - offset,
                        -offset,
                        size.width + offset,
                        offset
                    ), pointPaint
                )
                canvas.drawText(
                    "x",
                    0,
                    "x".length,
                    size.width - textOffset,
                    size.height / 2F + textOffset,
                    pointPaint
                )
                canvas.drawText(
                    "y",
                    0,
                    "y".length,
                    size.width / 2F + textOffset,
                    textOffset,
                    pointPaint
                )
            }
            180 -> {
                canvas.drawOval(
                    RectF(
                        size.width - offset,
                        size.height - offset,
                        size.width + offset,
                        size.height + offset
                    ), pointPaint
                )
                canvas.drawText(
                    "x",
                    0,
                    "x".length,
                    size.width / 2F + textOffset,
                    size.height - textOffset,
                    pointPaint
                )
                canvas.drawText(
                    "y",
                    0,
                    "y".length,
                    size.width - textOffset,
                    size.height / 2F + textOffset,
                    pointPaint
                )
            }
            270 -> {
                canvas.drawOval(
                    RectF(
                        -offset,
                        size.height - offset,
                        offset,
                        size.height + offset
                    ), pointPaint
                )
                canvas.drawText(
                    "x",
                    0,
                    "x".length,
                    textOffset,
                    size.height / 2F + textOffset,
                    pointPaint
                )
                canvas.drawText(
                    "y",
                    0,
                    "y".length,
                    size.width / 2F + textOffset,
                    size.height - textOffset,
                    pointPaint
                )
            }
        }

        // draw scanBitmap into scan rect
        scanBitmap?.let {
            // The whole bitmap is stretched to fill the scan rectangle, so it is distorted when
            // their aspect ratios differ.
            canvas.drawBitmap(
                it,
                Rect(0, 0, it.width, it.height), scanRect, paint
            )
        }

    }

    /**
     * Rounds half up for non-negative values; for example, 1079 becomes 215.8 + 0.5 = 216.3 and
     * then 216.
     */
    private fun Int.scaleInt(): Int = (this * scale + 0.5F).toInt()

    /**
     * Converts dp to pixels with the display density; for example, 3dp is 9px at density 3.
     */
    private fun dip(dp: Float): Float = resources.displayMetrics.density * dp

}
