/*
 * Wraps four analytics posts (remove from cart, a general event, make payment and checkout) in
 * ApiCall objects. Each ApiCall calls BlynkAnalyticsApi only when its executeOnBackground runs,
 * not when the repository method itself is called. Every method takes the target url from its
 * caller rather than a fixed endpoint and returns the server's ResponseBody unparsed. The single
 * BlynkAnalyticsApi reference is the only state the methods share, and every ApiCall is built with
 * Dispatchers.Default and Dispatchers.Main.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsApi
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkMakePaymentRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkRemoveCartRequest
import com.qualaro.robin.kotlin.data.network.BlynkAnalyticsApi
import com.qualaro.robin.kotlin.layout.ApiCall
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class BlynkAnalyticsRepositoryImpl(
    context: Context,
    private var blynkAnalyticsApi: BlynkAnalyticsApi
) : BlynkAnalyticsRepository {

    override fun blynkAnalyticsRemoveFromCart(
        url: String,
        blynkAnalyticsRemoveCartRequest: BlynkRemoveCartRequest
    ): ApiCall<ResponseBody> {
        // The request goes to the caller-supplied url with the remove-from-cart body. await()
        // suspends until the deferred call completes, so any failure comes out of
        // executeOnBackground, not out of blynkAnalyticsRemoveFromCart.
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            /**
             * The return type is a non-null ResponseBody, so the ApiCall type argument in this
             * class is non-nullable, unlike the cart repository calls.
             */
            override suspend fun executeOnBackground(): ResponseBody {
                return blynkAnalyticsApi.blynkAnalyticsRemoveFromCartAsync(
                    url,
                    blynkAnalyticsRemoveCartRequest
                ).await()
            }
        }
    }

    /**
     * This follows the same pattern as the remove-from-cart call, but the body is a
     * BlynkAnalyticsRequest sent through blynkAnalyticsAsync.
     */
    override fun blynkAnalytics(
        url: String,
        blynkAnalyticsRequest: BlynkAnalyticsRequest
    ): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                return blynkAnalyticsApi.blynkAnalyticsAsync(
                    url,
                    blynkAnalyticsRequest
                ).await()
            }
        }
    }

    /**
     * The payment body goes unchanged to blynkAnalyticsMakePaymentAsync, and the awaited
     * ResponseBody is returned as is.
     */
    override fun blynkAnalyticsMakePayment(
        url: String,
        blynkAnalyticsMakePayment: BlynkMakePaymentRequest
    ): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                return blynkAnalyticsApi.blynkAnalyticsMakePaymentAsync(
                    url,
                    blynkAnalyticsMakePayment
                ).await()
            }
        }
    }

    /**
     * Although the method is named for checkout, its body type is the shared AnalyticsApi model,
     * not a checkout-specific request class.
     */
    override fun blynkAnalyticsCheckout(
        url: String,
        blynkAnalyticsCheckoutClicked: AnalyticsApi
    ): ApiCall<ResponseBody> {
        return object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                return blynkAnalyticsApi.blynkAnalyticsCheckoutAsync(
                    url,
                    blynkAnalyticsCheckoutClicked
                ).await()
            }
        }
    }
}
