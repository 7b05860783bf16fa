/*
 * Feeds the swipe listener a down, move and up sequence over 40 ms and records which of its four
 * direction flags it reported, or null if it reported none.
 */
package com.qualaro.robin.kotlin.layout

import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TouchSwipeListenerTest {

    private fun fling(dx: Float, dy: Float): List<Boolean>? {
        var swipe: List<Boolean>? = null
        val listener = TouchSwipeListener(RuntimeEnvironment.getApplication()) { up, down, right, left ->
            swipe = listOf(up, down, right, left)
        }
        val view = View(RuntimeEnvironment.getApplication())
        val x = 500f
        val y = 500f
        listOf(
            MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0),
            MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0),
            MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0)
        ).forEach { listener.onTouch(view, it) }
        return swipe
    }

    @Test
    fun theDominantAxisGivesTheDirectionAndShortFlingsAreIgnored() {
        // A fling of 300 right and 40 down counts as right only. A fling of 300 up, which is
        // negative y, counts as up only. A fling of 60 by 10 is too short to count.
        assertEquals(listOf(false, false, true, false), fling(300f, 40f))
        assertEquals(listOf(true, false, false, false), fling(30f, -300f))
        assertEquals(null, fling(60f, 10f))
    }
}
