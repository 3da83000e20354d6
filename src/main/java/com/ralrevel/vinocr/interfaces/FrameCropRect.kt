/*
 * Supplies the preview container's size and the part of it to crop.
 */
package com.ralrevel.vinocr.interfaces

import android.graphics.Rect

import com.ralrevel.vinocr.data.Size

interface FrameCropRect {

    /**
     * 容器的大小
     */
    val containerSize: Size

    /**
     * 裁剪的范围
     */
    val cropRect: Rect?
}
