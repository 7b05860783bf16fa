/*
 * Reads one order's reorder data, and posts a caller-built RequestBody to a URL the caller
 * supplies. Both answers are raw ResponseBody.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ReOrderApi {
    @GET("v1/reorder")
    fun getReOrderListAsync(@Query("appid") appId: String, @Query("order_id") orderId: String): Deferred<ResponseBody>

    @POST
    fun getAvailableProductAsync(@Url url: String, @Body body: RequestBody): Deferred<ResponseBody>
}
