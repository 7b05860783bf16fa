/*
 * Retrofit endpoints for an app's usage analytics and its push notification analytics. Each
 * returns a Deferred to await from a coroutine.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.model.AppAnalytics
import com.qualaro.robin.kotlin.model.PushNotificationAnalytics
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface AppAnalyticsApi {
    @GET("v1/app_analytics")
    fun fetchAppAnalyticsAsync(@Query("appid") appId: String): Deferred<AppAnalytics>

    /**
     * page is sent as a string query value next to appid.
     */
    @GET("v1/push_analytics")
    fun fetchPushNotificationAnalyticsAsync(@Query("appid") appId: String, @Query("page") page: String): Deferred<PushNotificationAnalytics>
}
