package com.qualaro.robin.kotlin.customWidget

import android.view.View

/** The live screens' panel animations; each ends with the view fully shown, or faded out. */
object BeautyPanelAnimator {
    private const val DURATION = 300L

    /** Fades the view in while it rises into place. */
    fun animateIn(view: View) {
        view.alpha = 0f
        // The view starts 48 dp below its place in pixels: at a density of 2 that is 96 px.
        view.translationY = view.resources.displayMetrics.density * 48
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).start()
    }

    /** Fades the view out while it sinks; the caller hides it afterwards. */
    fun animateOut(view: View) {
        // This leaves alpha at 0 and the offset in place. animateIn resets both before it starts,
        // so an in after an out works.
        view.animate().alpha(0f).translationY(view.resources.displayMetrics.density * 48).setDuration(DURATION).start()
    }

    /** Slides a side panel in from the screen's edge. */
    fun animateSideIn(view: View) {
        view.alpha = 0f
        // The view starts 64 dp towards the end edge: to the right (positive) in left-to-right
        // layouts and to the left in right-to-left ones.
        view.translationX = view.resources.displayMetrics.density * 64 * (if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1)
        view.animate().alpha(1f).translationX(0f).setDuration(DURATION).start()
    }

    /** Swells the view and lets it settle back, to draw the eye to a change. */
    fun animateBounce(view: View) {
        // Two halves of 150 ms each, so a bounce lasts as long as the other animations.
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(DURATION / 2)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION / 2).start() }.start()
    }
}
