/*
 * Computes the scan area in the coordinates of a SurfaceView or TextureView preview, assuming that
 * view is centered in its parent, where the scan view's rectangle is measured. The returned Rect
 * and Size are single instances reused by every call, so each read overwrites what an earlier read
 * returned.
 */
package com.ralrevel.vinocr.interfaces

import android.graphics.Rect
import android.view.SurfaceView
import android.view.TextureView
import android.view.ViewGroup

import com.ralrevel.vinocr.data.Size

open class SimpleFrameCropRect : FrameCropRect {

    private val rect = Rect()
    private val size = Size()

    val scanView: ScanView
    var surfaceView: SurfaceView? = null
    var textureView: TextureView? = null
    val parent: ViewGroup?

    constructor(surfaceView: SurfaceView, scanView: ScanView, parent: ViewGroup?) {
        this.scanView = scanView
        this.parent = parent
        this.surfaceView = surfaceView
    }

    constructor(textureView: TextureView, scanView: ScanView, parent: ViewGroup?) {
        this.scanView = scanView
        this.parent = parent
        this.textureView = textureView
    }

    /**
     * Prefers the explicit parent, then the preview view's own parent, and throws if none is a
     * ViewGroup.
     */
    private fun findParent(): ViewGroup {
        val parent = this.parent
            ?: surfaceView?.parent as? ViewGroup
            ?: textureView?.parent as? ViewGroup
            ?: throw IllegalArgumentException("SurfaceView/TextureView必须依附一个父容器")
        return parent
    }

    override val containerSize: Size
        get() {
            val (surfaceView, textureView) = surfaceView to textureView
            when {
                // The SurfaceView takes precedence if both views are set.
                surfaceView != null -> size.set(surfaceView.width, surfaceView.height)
                textureView != null -> size.set(textureView.width, textureView.height)
                else -> throw IllegalArgumentException("SurfaceView/TextureView不可为空")
            }
            return size
        }

    override val cropRect: Rect?
        get() {
            val parent = findParent()
            val pw = parent.width
            val ph = parent.height

            rect.set(scanView.getScanRect())
            // 坐标系原点进行偏移
            val (containerWidth, containerHeight) = containerSize
            // Shifts from parent to container coordinates: a 1080x1920 container in a 1080x1600
            // parent offsets the rect by (0, 160).
            rect.offset((containerWidth - pw) / 2, (containerHeight - ph) / 2)

            return rect
        }

    /**
     * 父容器在容器坐标系中的显示范围
     */
    fun getShowRect(): Rect {
        val parent = findParent()
        val pw = parent.width
        val ph = parent.height

        val (containerWidth, containerHeight) = containerSize
        val startX = (containerWidth - pw) / 2
        val startY = (containerHeight - ph) / 2

        // Returns a new Rect on each call, unlike cropRect.
        return Rect(startX, startY, pw + startX, ph + startY)
    }

    /**
     * 提供扫描框的范围
     */
    interface ScanView {
        fun getScanRect(): Rect
    }
}
