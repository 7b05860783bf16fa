/*
 * Fetches the order list and one order's reorder data as raw ResponseBody. getOrdersAsync matches
 * MyAccountApi's path and parameters.
 */
package com.qualaro.robin.kotlin.data.network

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query

interface MyOrdersApi {
    @GET("v1/reorder")
    fun getReOrderListAsync(@Query("appid") appId: String, @Query("order_id") orderId: String): Deferred<ResponseBody>

    @GET("v3/get_orders")
    fun getOrdersAsync(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<ResponseBody>
}
