/*
 * Fetches one app's notifications, parsed by Gson into a NotificationResponse. Its path carries no
 * version prefix.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.model.NotificationResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface NotificationApi {
    @GET("getNotifications")
    fun getNotificationsAsync(@Query("appid") appId: String): Deferred<NotificationResponse>
}
