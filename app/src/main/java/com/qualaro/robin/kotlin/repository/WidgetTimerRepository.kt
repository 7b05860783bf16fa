/*
 * Gives access to stored widget timers through WidgetTimerDao, exposing them as LiveData and
 * offering bulk replace, per-position save and clear. The @WorkerThread methods call the DAO
 * directly, so they are meant to run off the main thread.
 */
package com.qualaro.robin.kotlin.repository

import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import com.qualaro.robin.kotlin.data.database.dao.WidgetTimerDao
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer

class WidgetTimerRepository(private val widgetTimerDao: WidgetTimerDao) {

     /**
      * Obtained once when the repository is built and shared by every observer.
      */
     val widgetTimers: LiveData<List<WidgetTimer>> = widgetTimerDao.getAllLive()

    @WorkerThread
    fun insertAll(widgetTimerList: List<WidgetTimer>) {
        widgetTimerDao.replaceAll(widgetTimerList)
    }

    // Inserts the timer, or updates the stored timers at its position whose values differ
    @WorkerThread
    fun save(widgetTimer: WidgetTimer) {
        val  list = widgetTimerDao.getByPosition(widgetTimer.position)
        // Matching is by position only. updateTimer runs once for each stored row at that position
        // whose visibility, start time or end time differs, and nothing is written when every row
        // already matches.
        if (list.isNotEmpty()) {
            list.forEach {
                if (it.isWidgetVisible != widgetTimer.isWidgetVisible ||
                    !it.startTime.equals(widgetTimer.startTime) ||
                    !it.endTime.equals(widgetTimer.endTime)
                ) {
                    widgetTimerDao.updateTimer(
                        widgetTimer.isWidgetVisible,
                        widgetTimer.startTime,
                        widgetTimer.endTime,
                        widgetTimer.position
                    )
                }
            }

        } else {
            widgetTimerDao.insert(widgetTimer)
        }
    }

    @WorkerThread
    fun clearAll() {
        WidgetTimerClearTask(widgetTimerDao).execute()
    }


}
