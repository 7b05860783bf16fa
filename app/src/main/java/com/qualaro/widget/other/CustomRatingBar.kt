package com.qualaro.widget.other

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

/** Five stars showing a review's score; not for input. */
class CustomRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatRatingBar(context, attrs, android.R.attr.ratingBarStyleSmall) {
    /**
     * As an indicator the bar ignores touches, so only setScore changes it.
     */
    init { setIsIndicator(true) }

    fun setScore(score: Float) { rating = score }
}
