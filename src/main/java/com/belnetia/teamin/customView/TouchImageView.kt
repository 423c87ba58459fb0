/*
 * An ImageView drawn through its own Matrix. ScaleGestureDetector zooms around the pinch focus,
 * and single-finger moves translate the image. Every change goes into mat and is reassigned to
 * imageMatrix, while scale tracks the total zoom so it can be clamped.
 */
package com.belnetia.teamin.customView

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * 可双指缩放, 单指拖动的图片
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    private val mat = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // 缩放限制在 1 到 5 倍之间
            val newScale = Math.max(1f, Math.min(5f, scale * detector.scaleFactor))
            // Only the ratio to the current scale is applied. For example, at scale 4 a factor of
            // 1.5 clamps to 5, so f is 1.25.
            val f = newScale / scale
            scale = newScale
            mat.postScale(f, f, detector.focusX, detector.focusY)
            imageMatrix = mat
            return true
        }
    })

    init {
        // With MATRIX the view draws the image through imageMatrix.
        scaleType = ScaleType.MATRIX
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            // A drag is ignored during a pinch or with more than one finger. The last position is
            // updated on each move, so every move adds only the step since the previous event.
            MotionEvent.ACTION_MOVE -> if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                mat.postTranslate(event.x - lastX, event.y - lastY)
                imageMatrix = mat
                lastX = event.x
                lastY = event.y
            }
        }
        return true
    }
}
