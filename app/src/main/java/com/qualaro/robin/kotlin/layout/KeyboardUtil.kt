package com.qualaro.robin.kotlin.layout

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * This holds no state; each call looks up the input method service again.
 */
object KeyboardUtil {
    /** Closes the soft keyboard of the screen's focused view, if it is open. */
    fun hideKeyboard(activity: Activity) {
        // Without a focused view there is no window token, so nothing is closed.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
