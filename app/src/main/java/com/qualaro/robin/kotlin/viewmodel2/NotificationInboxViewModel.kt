/*
 * Loads the inbox notifications for one app id after the usual online check and hands either the
 * NotificationResponse or the error to the caller's callbacks.
 */
package com.qualaro.robin.kotlin.viewmodel2

import android.util.Log
import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.model.NotificationResponse
import com.qualaro.robin.kotlin.repository.NotificationRepository
import com.qualaro.robin.kotlin.MyApplicationKt

class NotificationInboxViewModel(private val repository: NotificationRepository) :
    ViewModel() {

    fun loadNotifications(
        appId: String,
        onNotificationSuccess: (NotificationResponse) -> Unit,
        errorBlock: (Throwable) -> Unit
    ) {
        if (MyApplicationKt.isOnline()) {
            // Failures are logged at error level under the AppAnalyticsViewModel tag before
            // errorBlock receives the same Throwable.
            repository.getNotifications(appId).subscribe(
                { Log.e("AppAnalyticsViewModel",it.message.toString());errorBlock(it) },
                onNotificationSuccess
            )
        } else {
            errorBlock(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
