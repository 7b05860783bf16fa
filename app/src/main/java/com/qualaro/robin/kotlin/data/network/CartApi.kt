/*
 * Declares the cart's server calls: listing private delivery slots, checking a chosen delivery or
 * pickup slot, checking a stacked discount coupon, and reading a custom delivery method. Each call
 * returns a Retrofit Deferred. The slot checks and the custom delivery return an unparsed
 * ResponseBody for the caller to read. The slot list and the discount answer are parsed by Gson
 * into models.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.discount.StackDiscountRequest
import com.qualaro.robin.kotlin.data.model.response.delivery.DeliverySlotsResponse
import com.qualaro.robin.kotlin.notification.checkout.StackDiscountResponse
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CartApi {
    @GET("v1/private_delivery_slots")
    fun getPrivateDelivertSlotsAsync(
        @Query("appid") appId: String,
        @Query("service_option") serviceOption: String,
        @Query("language_code") language: String
    ): Deferred<DeliverySlotsResponse>

    /**
     * serviceOption and date are nullable, and Retrofit leaves a null query value out of the URL
     * instead of sending it empty.
     */
    @GET("v1/validate_delivery_slot")
    fun validateDeliverySlotsAsync(
        @Query("appid") appId: String,
        @Query("service_option") serviceOption: String?,
        @Query("date") date: String?
    ): Deferred<ResponseBody>

    @GET("v1/validate_pickup_slot")
    fun validatePickupSlotsAsync(
        @Query("appid") appId: String,
        @Query("service_option") serviceOption: String?,
        @Query("date") date: String?,
        @Query("pickup_time") pickupTime: String?
    ): Deferred<ResponseBody>

    @POST("v1/stack_discount")
    fun validateStackDiscountCoupon(@Query("appid") appid: String, @Body body: StackDiscountRequest): Deferred<StackDiscountResponse>

    @GET("v1/custom_delivery")
    fun getCustomDeliveryAsync(@Query("appid") appId: String, @Query("method_name") methodName: String): Deferred<ResponseBody>
}
