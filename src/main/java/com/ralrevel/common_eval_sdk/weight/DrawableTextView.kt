/*
 * A TextView that gives its compound drawables a fixed pixel size and, optionally, a tint color.
 * The size and tint come from XML attributes or from setDrawableSize. The overridden
 * setCompoundDrawables tints each drawable through DrawableCompat and then sets its bounds. The
 * side setters and setDrawableSize go through setCompoundDrawablesIgnoreTint instead, which only
 * sets bounds. A size of -1 means each drawable keeps its intrinsic size on that axis.
 */
package com.ralrevel.common_eval_sdk.weight

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat
import kotlin.math.roundToInt

import com.ralrevel.common_eval_sdk.R

/**
 * 主要是处理画图，需要设置宽高的情况
 */

class DrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Width in pixels applied to every compound drawable; -1 falls back to each drawable's
     * intrinsic width.
     */
    private var mWidth = -1
    private var mHeight = -1
    /**
     * ARGB tint color; -1 means no tint is applied.
     */
    private var mTintColor = -1
    /**
     * Converts dp to pixels, rounding half up; for example, density 2.75 and 24dp give (66 +
     * 0.5).toInt() = 66.
     */
    private fun dip(dp: Float): Int = (resources.displayMetrics.density * dp + 0.5f).toInt()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.CommonEvalSdkDrawableTextView).run {
            // Passing the current -1 as the default leaves the field at -1 when the attribute is
            // absent.
            var height = getDimension(
                R.styleable.CommonEvalSdkDrawableTextView_common_eval_sdk_drawableHeight,
                mHeight.toFloat()
            )
            var width = getDimension(
                R.styleable.CommonEvalSdkDrawableTextView_common_eval_sdk_drawableWidth,
                mWidth.toFloat()
            )
            mTintColor =
                getColor(R.styleable.CommonEvalSdkDrawableTextView_common_eval_sdk_drawableTintColor,
                    mTintColor)

            // Rounds to the nearest pixel and keeps -1, which (-1 + 0.5).toInt() would turn into 0.
            mWidth = width.roundToInt()
            mHeight = height.roundToInt()
            recycle()
        }

        // The super constructor sets the XML drawables before these fields are read. Passing them
        // back through the override applies the XML size and tint to them.
        compoundDrawables.run {
            setCompoundDrawables(this[0], this
            [1], this
            [2], this
            [3])

        }
    }

    /**
     * 设置图标宽高 dp
     */
    fun setDrawableSize(wDp: Float, hDp: Float) {
        // Stored as pixels, so later setBounds calls use these values instead of the intrinsic
        // size.
        mWidth = dip(wDp)
        mHeight = dip(hDp)
        // Only re-bounds the current drawables; a tint they already received is kept and is not
        // applied a second time.
        compoundDrawables.run {
            setCompoundDrawablesIgnoreTint(this[0], this
            [1], this
            [2], this
            [3])
        }
    }

    /**
     * 设置右边的图标
     */
    fun setRightDrawable(right: Drawable?) {
        // The other three sides are kept as they are; the new drawable is sized but not tinted.
        compoundDrawables.run {
            setCompoundDrawablesIgnoreTint(this[0], this
            [1], right, this
            [3])
        }
    }

    /**
     * 设置左边的图标
     */
    fun setLeftDrawable(left: Drawable?) {
        compoundDrawables.run {
            setCompoundDrawablesIgnoreTint(left, this
            [1], this
            [2], this
            [3])
        }
    }

    /**
     * 设置上边的图标
     */
    fun setTopDrawable(top: Drawable?) {
        compoundDrawables.run {
            setCompoundDrawablesIgnoreTint(this[0], top, this
            [2], this
            [3])
        }
    }

    /**
     * 设置底部的图标
     */
    fun setBottomDrawable(bottom: Drawable?) {
        compoundDrawables.run {
            setCompoundDrawablesIgnoreTint(this[0], this
            [1], this
            [2], bottom)
        }
    }

    /**
     * Same as the setCompoundDrawables override except that applyTint is skipped.
     */
    private fun setCompoundDrawablesIgnoreTint(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        setBounds(left)
        setBounds(top)
        setBounds(right)
        setBounds(bottom)
        super.setCompoundDrawables(left, top, right, bottom)
    }

    /**
     * Every drawable set through this path is tinted first and then sized.
     */
    override fun setCompoundDrawables(
        leftDrawable: Drawable?,
        topDrawable: Drawable?,
        rightDrawable: Drawable?,
        bottomDrawable: Drawable?
    ) {
        val left = applyTint(leftDrawable)
        val top = applyTint(topDrawable)
        val right = applyTint(rightDrawable)
        val bottom = applyTint(bottomDrawable)
        setBounds(left)
        setBounds(top)
        setBounds(right)
        setBounds(bottom)
        super.setCompoundDrawables(left, top, right, bottom)
    }

    private fun applyTint(drawable: Drawable?): Drawable? {
        // -1 means no tint color was configured; opaque colors are negative ints. 0 is what the
        // field holds while the super constructor sets the XML drawables, before it is read.
        if (drawable == null || mTintColor == -1 || mTintColor == 0) return drawable
        val target = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(target, mTintColor)
        return target
    }

    private fun setBounds(drawable: Drawable?) {
        if (drawable == null) return
        // For example, mWidth 66 with an intrinsic width of 48 gives bounds (0, 0, 66, h).
        val w = if (mWidth == -1) drawable.intrinsicWidth else mWidth
        val h = if (mHeight == -1) drawable.intrinsicHeight else mHeight
        drawable.setBounds(0, 0, w, h)
    }
}
