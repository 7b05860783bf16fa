/*
 * Keeps a live timer label showing the time elapsed since startDate. countDownCoroutine waits init
 * ms and then refreshes once, or every period ms, and each refresh computes the elapsed hours,
 * minutes and seconds and posts the text to the main thread.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import com.qualaro.robin.ViewIds
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.customWidget.CustomTextView
import com.qualaro.utils.StringUtils
import com.spoonstream.botella.R
import java.sql.Timestamp
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * With a positive period this loops until its coroutine is cancelled, so the caller's scope
 * governs how long it runs.
 */
suspend fun countDownCoroutine(
    init: Long,
    period: Long,
    startDate: Date,
    audienceLiveVideoFragment: AudienceLiveVideoFragment
) {
    delay(init)
    // A period of zero or less means a single refresh and then a return.
    if (period <= 0) {
        updateCountDown(startDate, audienceLiveVideoFragment)
    } else {
        while (true) {
            updateCountDown(startDate, audienceLiveVideoFragment)
            delay(period)
        }
    }
}

private fun updateCountDown(
    startDate: Date,
    audienceLiveVideoFragment: AudienceLiveVideoFragment
) {
    try {
        // Current time in ms since the epoch.
        val date = Date(Timestamp(System.currentTimeMillis()).time)
        val diff: Long = date.time - startDate.time
        // Example: a diff of 3,725,000 ms gives 3725 s, 62 min and 1 h, so the label shows 1:02:05
        // after formatting.
        val second = diff / 1000L
        val minute = diff / (60L * 1000)
        val hour = diff / (60L * 60L * 1000)
        val remainingSeconds: Long = second % 60L
        val remainingMinutes: Long = minute % 60L
        // Hours are taken modulo 24, so only the hour part within a day is shown.
        val remainingHours: Long = hour % 24L
        // A new main-dispatcher scope is made per refresh because the view may only be touched on
        // the main thread.
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        // If the hour field is zero, the label falls back to minutes:seconds.
        if (remainingHours > 0) {
            coroutineScope.launch {
                // A null view after the fragment is torn down makes this assignment skip.
                audienceLiveVideoFragment.view?.findViewById<CustomTextView>(ViewIds.tvLiveTimer)?.text =
                    StringUtils.numberFormat()
                        .format(remainingHours) + audienceLiveVideoFragment.getString(R.string.str_colon_symbol) + StringUtils.numberFormat()
                    .format(remainingMinutes) + audienceLiveVideoFragment.getString(R.string.str_colon_symbol) + StringUtils.numberFormat()
                    .format(remainingSeconds)
            }

        } else {
            coroutineScope.launch {
                audienceLiveVideoFragment.view?.findViewById<CustomTextView>(ViewIds.tvLiveTimer)?.text =
                    StringUtils.numberFormat()
                        .format(remainingMinutes) + audienceLiveVideoFragment.getString(R.string.str_colon_symbol) + StringUtils.numberFormat()
                    .format(remainingSeconds)
            }
        }
    } catch (e: Exception) {
        // Errors are logged so the repeating loop keeps running.
        MyApplicationKt.logException(e, true)
    }
}
