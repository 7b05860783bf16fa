package com.qualaro.robin.kotlin.customWidget.digit

/**
 * Holds one countdown frame; each Prefix/Suffix pair is the tens and units digit of that unit.
 */
data class TimerDigits(
    val DayPrefix: String,
    val DaySuffix: String,
    val HourPrefix: String,
    val HourSuffix: String,
    val MinutePrefix: String,
    val MinuteSuffix: String,
    val SecondPrefix: String,
    val SecondSuffix: String,
    val totalDifference: Long,
    val isReached: Boolean,
    val isLiveEnd: Boolean,
    var isDayEnabled: Boolean
)
