/*
 * Declares the sign-in calls: the store's own login, social login, tagging a customer, reading
 * store credits and the country list. All answer with a raw ResponseBody, so each caller parses
 * the JSON itself. Such a body can be read only once.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LoginApi {
    @GET("v1/get_store_credits")
    fun getStoreCreditsApiAsync(@Query("appid") appId: String, @Query("customer_id") customerId: String): Deferred<ResponseBody>

    /**
     * A POST with every value in the query string and no body.
     */
    @POST("v1/tag_customer")
    fun tagShopifyUserAsync(
        @Query("appid") appId: String,
        @Query("customer_id") customerId: String,
        @Query("email") email: String,
        @Query("version") version: String
    ): Deferred<ResponseBody>

    @POST("v1/social_login")
    fun loginWithSocialAsync(@Query("appid") appId: String, @Body body: SocialLoginRequestBody): Deferred<ResponseBody>

    @POST("v1/login")
    fun qualaroLoginAsync(@Body body: QualaroLoginRequestBody): Deferred<ResponseBody>

    @GET("v1/countries")
    fun getCountryListAsync(@Query("appid") appId: String): Deferred<ResponseBody>
}
