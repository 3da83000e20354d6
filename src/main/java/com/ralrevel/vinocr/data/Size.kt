package com.ralrevel.vinocr.data

/**
 * Width and height data model.
 */
data class Size(
        var width: Int = 0,
        var height: Int = 0
) {

    constructor(size: Size) : this(size.width, size.height)

    /**
     * Set width and height.
     */
    fun set(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Set size.
     */
    fun set(size: Size) {
        width = size.width
        height = size.height
    }

    /**
     * Flip width and height, eg: 720x1080 => 1080x720.
     */
    fun flipDimensions(): Size {
        // Returns a new instance and leaves this one unchanged.
        return Size(height, width)
    }

    /**
     * Get area.
     */
    fun getArea() = width * height

    /**
     * Aspect ratio, if width or height are 0, the aspect ratio is NaN.
     */
    fun getAspectRatio(): Float {
        // Guards against division by zero, which would give Infinity or NaN unpredictably.
        if (width == 0 || height == 0) {
            return Float.NaN
        }

        // For example, 1920x1080 gives about 1.78.
        return width.toFloat() / height
    }

    override fun equals(other: Any?): Boolean {
        return (other is Size) && width == other.width && height == other.height
    }

    /**
     * Must stay consistent with equals. For example, 2x3 gives 65.
     */
    override fun hashCode(): Int {
        return width * 31 + height
    }

}
