/*
 * Declares how notifications are fetched and builds the one implementation from positional
 * arguments. Callers go through the companion's getInstance, which caches the first repository
 * that create returns. create expects a Context, then a NotificationApi, and wraps them in
 * NotificationRepositoryImpl. The ApiCall it hands back sends no request until it is executed.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.NotificationApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.NotificationResponse
import com.qualaro.robin.kotlin.factory.InstanceFactory

interface NotificationRepository {
    fun getNotifications(appId: String): ApiCall<NotificationResponse>
    /**
     * Cached through InstanceFactory, so the first call's Context and NotificationApi are kept for
     * every later getInstance.
     */
    companion object : InstanceFactory<NotificationRepository>() {
        override fun create(args: Array<out Any?>): NotificationRepository {
            try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context

                // Despite the message, args[1] must be a NotificationApi.
                require(args[1] is NotificationApi) { "args[1] must be a NotificationRepsitory" }
                val notificationApi = args[1] as NotificationApi

                return NotificationRepositoryImpl(context, notificationApi)
            } catch (e: Exception) {
                // Any failure lands here and is rethrown as a RuntimeException that keeps only the
                // message, so no instance is cached. That includes fewer than two args, which
                // fails on indexing, and a failed require.
                Log.e("NotificationRepsitory", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
