/*
 * Wraps the notifications request in an ApiCall: getNotifications only builds the call, and the
 * request for the given app id is made when the ApiCall runs executeOnBackground, which awaits the
 * API's deferred result.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.NotificationResponse
import kotlinx.coroutines.Dispatchers

internal class NotificationRepositoryImpl(
    context: Context, private val notificationApi: NotificationApi
) : NotificationRepository {
    override fun getNotifications(appId: String): ApiCall<NotificationResponse> {
        return object : ApiCall<NotificationResponse>(
            Dispatchers.Default,
            Dispatchers.Main
        ) {
            override suspend fun executeOnBackground(): NotificationResponse =
                notificationApi.getNotificationsAsync(appId).await()
        }
    }
}
