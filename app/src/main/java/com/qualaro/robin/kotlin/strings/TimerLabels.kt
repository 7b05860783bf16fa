package com.qualaro.robin.kotlin.strings

/** Translation keys of the countdown labels. */
object TimerLabels {
    /**
     * One key per countdown unit, from days down to seconds.
     */
    val days = "countdown_timer_label_days"
    val hours = "countdown_timer_label_hours"
    val minutes = "countdown_timer_label_minutes"
    val seconds = "countdown_timer_label_seconds"
}
