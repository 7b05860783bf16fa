/*
 * Turns a live start and end, given as epoch-second strings, into the digit pairs of a countdown
 * or count-up timer. calculateDifference converts both stamps and the current time to date text
 * and parses them back. computeDigits picks the direction of the difference and sets the
 * live-ended flag. toTimerDigits breaks the millisecond difference into days, hours, minutes and
 * seconds, and splitPair splits each count into a prefix and a last digit. A failure along the way
 * is caught and gives null.
 */
package com.qualaro.robin.kotlin.customWidget.digit

import com.qualaro.robin.kotlin.MyApplicationKt
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class CountdownCalculator {

    private fun formatTimestamp(timestamp: String): String {
        return try {
            // The stamp is read as seconds and scaled to milliseconds. Non-numeric text makes
            // toLong throw, and the exception text returned here later fails to parse, so
            // calculateDifference yields null.
            SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                .format(Date(timestamp.toLong() * 1_000))
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.toString()
        }
    }

    private fun toTimerDigits(
        diffMs: Long,
        isBeforeStart: Boolean,
        isLiveEnd: Boolean
    ): TimerDigits {
        val second = 1000L
        val minute = 60 * second
        val hour = 60 * minute
        val day = 24 * hour

        // Each unit takes what is left after the larger ones, so 90061000 ms gives 1 day, 1 hour,
        // 1 minute and 1 second.
        val days = diffMs / day
        val hours = (diffMs % day) / hour
        val minutes = ((diffMs % day) % hour) / minute
        val seconds = (((diffMs % day) % hour) % minute) / second

        val hasDays = days > 0
        // Days can exceed two digits; splitPair then puts all but the last one in the prefix, so 123
        // days shows as "12" and "3".
        val (dayPrefix, daySuffix) = splitPair(days.toString())!!
        // The !! assertions hold because toString of a count is never empty, and an empty string
        // is the only case where splitPair returns null.
        val (hourPrefix, hourSuffix) = splitPair(hours.toString())!!
        val (minutePrefix, minuteSuffix) = splitPair(minutes.toString())!!
        val (secondPrefix, secondSuffix) = splitPair(seconds.toString())!!

        return TimerDigits(
            dayPrefix, daySuffix,
            hourPrefix, hourSuffix,
            minutePrefix, minuteSuffix,
            secondPrefix, secondSuffix,
            // only the milliseconds left over within the current minute
            ((diffMs % day) % hour) % minute,
            isBeforeStart,
            isLiveEnd,
            hasDays
        )
    }

    private fun computeDigits(
        now: Date?,
        start: Date?,
        end: Date?
    ): TimerDigits? {
        // A null now or start, or a null end once the start has passed, throws on a !! and is
        // caught, giving null.
        return try {
            // after is strict, so at the exact start second reached is false and the difference is
            // zero. With the start 90 s ahead, diff is 90000, so the minutes read 0 and 1 and the
            // seconds read 3 and 0.
            val reached = now!!.after(start)
            val diff = if (reached) {
                now.time - start!!.time
            } else {
                start!!.time - now.time
            }
            // isBeforeStart is true while the start still lies ahead; the end is only checked once started
            toTimerDigits(diff, !reached, reached && !end!!.after(now))
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace(); null
        }
    }

    /**
     * Splits a number string into two display digits: "7" becomes "0" and "7", "42" becomes "4"
     * and "2", "123" becomes "12" and "3". Returns null only for an empty string.
     */
    private fun splitPair(value: String): CountDigit? {
        return try {
            val chars = value.chunked(1)
            if (chars.isNotEmpty()) {
                var left = ""
                var right = ""
                for (i in 0..chars.size - 1) {
                    when {
                        chars.size >= 2 -> if (i < chars.size - 1) left += chars[i] else right = chars[i]

                        chars.size == 1 && i == 0 -> {
                            left = "0"
                            right = chars[i]
                        }
                    }
                }
                CountDigit(left, right)
            } else null
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace(); null
        }
    }

    fun calculateDifference(liveStartTimeStamp: String, liveEndTimeStamp: String): TimerDigits? {
        val startFormatted = formatTimestamp(liveStartTimeStamp)
        val endFormatted = formatTimestamp(liveEndTimeStamp)

        val formatter = SimpleDateFormat("dd/M/yyyy HH:mm:ss")

        return try {
            // Formatting now and parsing it back drops its milliseconds, so all three dates are
            // compared at whole-second precision.
            val nowDate = formatter.parse(
                SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(Date())
            )
            val startDate = formatter.parse(startFormatted)
            val endDate = formatter.parse(endFormatted)
            computeDigits(nowDate, startDate, endDate)
        } catch (e: ParseException) {
            e.printStackTrace(); null
        }
    }
}
