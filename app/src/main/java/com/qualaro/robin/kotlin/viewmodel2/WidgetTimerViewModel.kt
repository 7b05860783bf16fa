/*
 * Wraps WidgetTimerRepository for the UI. Each write runs on Dispatchers.IO inside viewModelScope,
 * and the repository's widgetTimers is exposed for reading.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.qualaro.robin.kotlin.data.database.RobinDatabase
import com.qualaro.robin.kotlin.data.database.entity.WidgetTimer
import com.qualaro.robin.kotlin.repository.WidgetTimerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetTimerViewModel(application: Application):AndroidViewModel(application) {
    private val repository : WidgetTimerRepository =
        WidgetTimerRepository(RobinDatabase.getInstance(application = application).widgetTimerDao())

    /**
     * Each write returns the launched Job, which is cancelled if the ViewModel is cleared before
     * the write finishes.
     */
    fun deleteAll() = viewModelScope.launch(Dispatchers.IO) {
        repository.clearAll()
    }

    fun insert(widgetTimer: WidgetTimer) = viewModelScope.launch(Dispatchers.IO) {
        repository.save(widgetTimer)
    }

    fun insertAll(widgetTimer: List<WidgetTimer>) = viewModelScope.launch(Dispatchers.IO) {
        repository.insertAll(widgetTimer)
    }

    /**
     * Must stay below repository: properties initialise top to bottom, and this one reads it.
     */
    val widgetTimers = repository.widgetTimers
}
