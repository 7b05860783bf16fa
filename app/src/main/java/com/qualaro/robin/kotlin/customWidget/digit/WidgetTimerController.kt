/*
 * Keeps the live status of stored widget timers current by checking their start and end times
 * against the clock. observeWidgetData subscribes to the view model's widget list. Each non-empty
 * list goes through onDataChanged to scheduleRefresh, which replaces the shared runnable and posts
 * it after one second. That runnable calls refreshWidgetData, which recomputes each widget's
 * status with hasPassed and passes a new WidgetTimer to the view model's insert. When refreshable
 * is true it reposts itself every second. isLiveNow applies the same status rule to a single start
 * and end pair.
 */
package com.qualaro.robin.kotlin.customWidget.digit

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.viewmodel2.WidgetTimerViewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class WidgetTimerController {

    /**
     * A single handler and runnable are shared, so each new data emission replaces mRunnable with
     * one for the latest list, and the post of the one it replaces is dropped.
     */
    private var handler: Handler = Handler()
    /**
     * This is set only when the first non-empty list arrives, so uses outside the runnable check
     * isInitialized first to avoid an uninitialized-property exception.
     */
    private lateinit var mRunnable: Runnable

    private fun isDateAfter(date: Date, other: Date): Boolean = date.after(other)

    private fun formatTimestamp(timestamp: String): String {
        return try {
            SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                .format(Date(timestamp.toLong() * 1_000))
        } catch (e: Exception) {
            e.toString()
        }
    }

    private fun onDataChanged(
        widgetTimerViewModel: WidgetTimerViewModel,
        refreshable: Boolean,
        widgets: List<WidgetTimer>
    ) {
        try {
            if (widgets.isNotEmpty()) scheduleRefresh(widgets, widgetTimerViewModel, refreshable)
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
        }
    }

    private fun scheduleRefresh(
        widgetData: List<WidgetTimer>,
        widgetTimerViewModel: WidgetTimerViewModel,
        refreshable: Boolean
    ) {
        try {
            if (::mRunnable.isInitialized) handler.removeCallbacks(mRunnable)
            mRunnable = Runnable {
                refreshWidgetData(refreshable, widgetData, widgetTimerViewModel)
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
        }
        handler.postDelayed(mRunnable, 1000)
    }

    private fun refreshWidgetData(
        refreshable: Boolean,
        widgetData: List<WidgetTimer>,
        widgetTimerViewModel: WidgetTimerViewModel
    ) {
        // This reposts the field rather than the running lambda, so once a newer list has replaced
        // mRunnable, the next tick runs the newer one. With refreshable false the run happens only
        // once.
        if (refreshable) handler.postDelayed(mRunnable, 1000)
        else handler.removeCallbacks(mRunnable)

        for (widget in widgetData) {
            when {
                // A start time takes precedence: the status is true once the start has passed and,
                // when an end exists, the end has not. With only an end, the status is true until
                // the end passes. Widgets with neither time are not reinserted.
                widget.startTime != null -> {
                    var status = hasPassed(widget.startTime)
                    if (status && widget.endTime != null) {
                        status = !hasPassed(widget.endTime)
                    }
                    // The copy keeps the widget's other fields and carries the recomputed status
                    // as its last argument.
                    widgetTimerViewModel.insert(
                        WidgetTimer(
                            widget.id, widget.position, widget.widgetName, widget.widgetType,
                            widget.startTime,
                            widget.endTime,
                            status
                        )
                    )
                }
                widget.endTime != null -> {
                    val status = !hasPassed(widget.endTime)
                    widgetTimerViewModel.insert(
                        WidgetTimer(
                            widget.id, widget.position, widget.widgetName, widget.widgetType,
                            widget.startTime,
                            widget.endTime,
                            status
                        )
                    )
                }
            }
        }
    }

    /**
     * Applies the refresh status rule to one pair without storing anything. Both null gives false,
     * and any exception is logged and gives false.
     */
    fun isLiveNow(start: String?, end: String?): Boolean {
        return try {
            when {
                start != null -> {
                    val startPassed = hasPassed(start)
                    if (startPassed && end != null) {
                        val endPassed = hasPassed(end)
                        !endPassed
                    } else startPassed
                }
                end != null -> {
                    val endPassed = hasPassed(end)
                    !endPassed
                }
                else -> false
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
            false
        }
    }

    fun hasPassed(timestamp: String?): Boolean {
        return try {
            // A null timestamp becomes the text "null", whose toLong fails in formatTimestamp. The
            // exception text then fails to parse, so the result is false.
            val formattedDate = formatTimestamp(timestamp.toString())
            val formatter = SimpleDateFormat("dd/M/yyyy HH:mm:ss")

            try {
                // Round-tripping the current time through the pattern drops its milliseconds, and
                // isDateAfter is strict. So a target equal to the current second has not passed
                // yet, while one a second earlier has.
                val now = formatter.parse(
                    SimpleDateFormat(
                        "dd/M/yyyy HH:mm:ss"
                    ).format(Date())
                )!!
                val target = formatter.parse(formattedDate)!!
                isDateAfter(now, target)
            } catch (e: ParseException) {
                MyApplicationKt.logException(e, false)
                e.printStackTrace()
                false
            }
        } catch (e: Exception) {
            MyApplicationKt.logException(e, false)
            e.printStackTrace()
            false
        }
    }

    fun observeWidgetData(
        fragmentActivity: FragmentActivity,
        widgetTimerViewModel: WidgetTimerViewModel,
        refreshable: Boolean
    ) {
        // Observation is bound to the activity's lifecycle; every emission of a non-empty list
        // schedules a refresh, and the activity's destruction ends the refreshes.
        widgetTimerViewModel.widgetTimers.observe(fragmentActivity) { widgetData ->
            onDataChanged(widgetTimerViewModel, refreshable, widgetData)
        }
        // A new observer is added on each call, and at destruction each one removes whatever
        // runnable mRunnable holds then.
        fragmentActivity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && ::mRunnable.isInitialized) handler.removeCallbacks(mRunnable)
        })
    }
}
