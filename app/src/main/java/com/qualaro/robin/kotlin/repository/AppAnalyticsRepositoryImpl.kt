/*
 * Implements AppAnalyticsRepository by returning one ApiCall per request, whose
 * executeOnBackground starts the AppAnalyticsApi call and awaits its result.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.model.AppAnalytics
import com.qualaro.robin.kotlin.model.PushNotificationAnalytics
import com.qualaro.robin.kotlin.data.network.AppAnalyticsApi
import com.qualaro.robin.kotlin.layout.ApiCall

internal class AppAnalyticsRepositoryImpl(
    context: Context,
    private val appAnalyticsApi: AppAnalyticsApi
) : AppAnalyticsRepository {

    override fun fetchAppAnalytics(
        appId: String
    ) = object : ApiCall<AppAnalytics>() {
        // The request is built inside executeOnBackground, so nothing is sent until the ApiCall
        // runs it, and each run sends a new request.
        override suspend fun executeOnBackground() = appAnalyticsApi.fetchAppAnalyticsAsync(appId).await()
    }

    override fun fetchPushNotificationAnalytics(
        appId: String, page:  String
    ) = object : ApiCall<PushNotificationAnalytics>() {
        override suspend fun executeOnBackground() = appAnalyticsApi.fetchPushNotificationAnalyticsAsync(appId,page).await()
    }

}
