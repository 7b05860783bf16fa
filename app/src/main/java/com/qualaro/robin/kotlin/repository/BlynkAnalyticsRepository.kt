/*
 * Declares the Blynk analytics posting contract and a companion factory that builds
 * BlynkAnalyticsRepositoryImpl from a Context and a BlynkAnalyticsApi.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsApi
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkMakePaymentRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkRemoveCartRequest
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.layout.DebugLog
import okhttp3.ResponseBody

/**
 * Each call posts to the given url and returns the raw ResponseBody, so callers parse the payload
 * and must close the body.
 */
interface BlynkAnalyticsRepository {
    /**
     * Checkout takes the general AnalyticsApi request type, while the other three calls each take
     * their own request class.
     */
    fun blynkAnalyticsCheckout(url: String, req: AnalyticsApi): ApiCall<ResponseBody>
    fun blynkAnalyticsRemoveFromCart(url: String, req: BlynkRemoveCartRequest): ApiCall<ResponseBody>
    fun blynkAnalytics(url: String, req: BlynkAnalyticsRequest): ApiCall<ResponseBody>
    fun blynkAnalyticsMakePayment(url: String, req: BlynkMakePaymentRequest): ApiCall<ResponseBody>

    // Expects args: [Context, BlynkAnalyticsApi]
    companion object : InstanceFactory<BlynkAnalyticsRepository>() {
        // Arguments are positional and checked with is before the cast, so a wrong type fails with
        // IllegalArgumentException; fewer than two arguments fail with an index exception instead.
        override fun create(vararg args: Any?): BlynkAnalyticsRepository {
            return try {
                val context = if (args[0] is Context) {
                    args[0] as Context
                } else throw IllegalArgumentException("args[0] must be a Context")

                val api = if (args[1] is BlynkAnalyticsApi) {
                    args[1] as BlynkAnalyticsApi
                } else throw IllegalArgumentException("args[1] must be a BlynkAnalyticsRepository")
                BlynkAnalyticsRepositoryImpl(context, api)

            } catch (e: Exception) {
                // Whatever was thrown is passed to DebugLog.log with this class name as tag, then
                // rethrown as a RuntimeException carrying only the message.
                DebugLog.log("BlynkAnalyticsRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }
}
