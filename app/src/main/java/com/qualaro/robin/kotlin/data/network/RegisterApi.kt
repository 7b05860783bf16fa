/*
 * Declares the sign-up calls: the store's own registration and mobile country codes. Tagging a
 * customer and reading store credits use the same paths and parameters as LoginApi. Only the
 * country codes are parsed by Gson; the rest return a raw ResponseBody.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.model.CountryCodeResponse
import com.qualaro.robin.kotlin.request.QualaroRegisterRequest
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RegisterApi {
    @GET("v1/get_store_credits")
    fun getStoreCreditsApiAsync(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<ResponseBody>

    @POST("v1/tag_customer")
    fun tagShopifyUserAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("email") email: String,
        @Query("version") version: String
    ): Deferred<ResponseBody>

    @GET("v1/country_codes")
    fun getMobileCountryCodeApiAsync(@Query("appid") appId: String): Deferred<CountryCodeResponse>

    @POST("v1/register")
    fun qualaroRegisterAsync(@Body body: QualaroRegisterRequest): Deferred<ResponseBody>
}
