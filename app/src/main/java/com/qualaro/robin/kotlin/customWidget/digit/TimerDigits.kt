/*
 * Holds one timer reading: two display digits per unit, leftover milliseconds and three flags, as
 * built by CountdownCalculator.
 */
package com.qualaro.robin.kotlin.customWidget.digit

data class TimerDigits(
    val dayPrefix: String,
    val daySuffix: String,
    val hourPrefix: String,
    val hourSuffix: String,
    val minutePrefix: String,
    val minuteSuffix: String,
    val secondPrefix: String,
    val secondSuffix: String,
    val totalDifference: Long,
    val isBeforeStart: Boolean,
    val isLiveEnd: Boolean,
    var isDayEnabled: Boolean
)
