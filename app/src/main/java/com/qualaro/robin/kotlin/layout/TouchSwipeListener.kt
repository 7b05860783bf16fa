/*
 * Turns fling gestures on a view into four-way swipe callbacks. onTouch hands every event to one
 * GestureDetector, whose listener accepts the down event and classifies each fling by its dominant
 * axis. It then calls onSwipe with exactly one true flag, in the order up, down, right, left.
 */
package com.qualaro.robin.kotlin.layout

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

public class TouchSwipeListener(
    private val context: Context?,
    private val onSwipe: (Boolean, Boolean, Boolean, Boolean) -> Unit
) : View.OnTouchListener {

    private class SwipeGestureListener(
        private val onSwipe: (Boolean, Boolean, Boolean, Boolean) -> Unit
    ) : GestureDetector.SimpleOnGestureListener() {

        /**
         * Returning true claims the down event. Otherwise the detector's false result would make
         * the view stop receiving the rest of the gesture, and no fling would arrive.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            try {
                val swipePositiveY = e2.y - e1.y
                val swipePositiveX = e2.x - e1.x

                // Equal horizontal and vertical distances count as a vertical fling.
                if (abs(swipePositiveX) > abs(swipePositiveY)) {
                    // Both the distance and the velocity must exceed 100. For example, dx 150, dy
                    // 40 and velocityX 300 report a right swipe, while dx 80 reports nothing and
                    // returns false.
                    if (abs(swipePositiveX) > 100 && abs(velocityX) > 100) {
                        if (swipePositiveX > 0) {
                            // Swipe Right
                            onSwipe(false, false, true, false)
                        } else {
                            // Swipe Left
                            onSwipe(false, false, false, true)
                        }
                        return true
                    }
                } else {
                    if (abs(swipePositiveY) > 100 && abs(velocityY) > 100) {
                        if (swipePositiveY > 0) {
                            // Swipe Down
                            onSwipe(false, true, false, false)
                        } else {
                            // Swipe Up
                            onSwipe(true, false, false, false)
                        }
                        return true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return false
        }

    }

    private val gestureDetector = GestureDetector(context, SwipeGestureListener(onSwipe))

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

}
