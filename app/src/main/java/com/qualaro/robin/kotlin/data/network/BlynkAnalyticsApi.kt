/*
 * Posts analytics events, one method per event kind, to a URL the caller passes whole through
 * @Url. None of these calls uses a fixed path under the client's base URL. Each returns the raw
 * ResponseBody unparsed, which the caller reads or discards.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.analytics.AnalyticsApi
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkAnalyticsRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkMakePaymentRequest
import com.qualaro.robin.kotlin.data.model.request.analytics.BlynkRemoveCartRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface BlynkAnalyticsApi {
    @POST
    fun blynkAnalyticsRemoveFromCartAsync(@Url url: String, @Body body: BlynkRemoveCartRequest): Deferred<ResponseBody>

    @POST
    fun blynkAnalyticsAsync(@Url url: String, @Body body: BlynkAnalyticsRequest): Deferred<ResponseBody>

    @POST
    fun blynkAnalyticsMakePaymentAsync(@Url url: String, @Body body: BlynkMakePaymentRequest): Deferred<ResponseBody>

    /**
     * The checkout event takes an AnalyticsApi body, not one of the Blynk request types the other
     * three methods use.
     */
    @POST
    fun blynkAnalyticsCheckoutAsync(@Url url: String, @Body body: AnalyticsApi): Deferred<ResponseBody>
}
