/*
 * Defines the app analytics contract, where each fetch returns an ApiCall describing the request,
 * and a companion factory that builds AppAnalyticsRepositoryImpl from positional arguments.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.model.AppAnalytics
import com.qualaro.robin.kotlin.model.PushNotificationAnalytics
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.network.AppAnalyticsApi
import com.qualaro.robin.kotlin.layout.ApiCall

interface AppAnalyticsRepository {
    fun fetchAppAnalytics(appId: String): ApiCall<AppAnalytics>
    fun fetchPushNotificationAnalytics(appId: String, page: String): ApiCall<PushNotificationAnalytics>

    // Expects args: [Context, AppAnalyticsApi]
    companion object : InstanceFactory<AppAnalyticsRepository>() {
        // Needs args in order Context then AppAnalyticsApi; a wrong type throws
        // IllegalArgumentException and a short array throws an index exception, both caught below.
        override fun create(vararg args: Any?): AppAnalyticsRepository {
            return try {
                val context = if (args[0] is Context) {
                    (args[0] as Context)
                } else throw IllegalArgumentException("args[0] must be a Context")

                val api = if (args[1] is AppAnalyticsApi) {
                    (args[1] as AppAnalyticsApi)
                } else throw IllegalArgumentException("args[1] must be a AppAnalyticsRepository")
                AppAnalyticsRepositoryImpl(context, api)

            } catch (e: Exception) {
                Log.e("AuthRepository", e.message.toString())
                // Every failure is logged and rethrown as a RuntimeException holding only the
                // message, not the original exception as cause.
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
