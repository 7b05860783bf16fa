/*
 * Zooms the image about its centre by scaling the whole view during a pinch.
 */
package com.qualaro.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/** An image view that pinching zooms, from its own size up to four times it. */
class ZoomableImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(gesture: ScaleGestureDetector): Boolean {
            // Multiplies the current scale by this gesture step and clamps it, e.g. 3.5 × 1.5 =
            // 5.25 becomes 4, and 0.8 × 1.1 = 0.88 becomes 1.
            scaleX = (scaleX * gesture.scaleFactor).coerceIn(1f, 4f)
            // Y copies X, so the image never stretches.
            scaleY = scaleX
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
