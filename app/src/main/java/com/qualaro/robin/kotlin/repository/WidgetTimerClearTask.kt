/*
 * Deletes every widget timer row through WidgetTimerDao.deleteAll on an AsyncTask worker thread
 * and returns no result.
 */
package com.qualaro.robin.kotlin.repository

import android.os.AsyncTask
import com.qualaro.robin.kotlin.data.database.dao.WidgetTimerDao

class WidgetTimerClearTask(private val widgetTimerDao: WidgetTimerDao) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        widgetTimerDao.deleteAll()
        return null
    }
}
