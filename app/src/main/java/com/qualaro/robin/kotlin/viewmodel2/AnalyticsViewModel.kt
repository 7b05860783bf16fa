/*
 * Fetches analytics through the repository when the device reports being online and hands the
 * outcome to the caller's callbacks; offline, the error callback gets a NO INTERNET CONNECTION
 * Throwable and no request is made.
 */
package com.qualaro.robin.kotlin.viewmodel2

import androidx.lifecycle.ViewModel
import com.qualaro.robin.kotlin.model.AppAnalytics
import com.qualaro.robin.kotlin.model.PushNotificationAnalytics
import com.qualaro.robin.kotlin.MyApplicationKt
import com.qualaro.robin.kotlin.repository.AppAnalyticsRepository

class AnalyticsViewModel(private val repository: AppAnalyticsRepository) : ViewModel() {
    fun fetchAppAnalytics(
        appId: String,
        onAppAnalyticsSuccess: (response: AppAnalytics) -> Unit,
        errorBlock: (error: Throwable) -> Unit)
    {
        if (MyApplicationKt.isOnline()) {
            // subscribe takes the error handler first and the success handler second; the
            // parameter types keep the two lambdas from being swapped.
            repository.fetchAppAnalytics(appId).subscribe(
                { errorBlock.invoke(it) },
                { onAppAnalyticsSuccess.invoke(it) }
            )
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }

    fun fetchPushAnalytics(
        appId: String,
        page: String,
        onAppPushNotificationAnalyticsSuccess: (response: PushNotificationAnalytics) -> Unit,
        errorBlock: (error: Throwable) -> Unit)
    {
        if (MyApplicationKt.isOnline()) {
            // This follows the same flow as fetchAppAnalytics, with page passed straight to the
            // push-notification request.
            repository.fetchPushNotificationAnalytics(appId, page).subscribe(
                { errorBlock.invoke(it) },
                { onAppPushNotificationAnalyticsSuccess.invoke(it) }
            )
        } else {
            errorBlock.invoke(Throwable("NO INTERNET CONNECTION"))
        }
    }
}
