/*
 * Holds the start-up calls: store data from a fixed path or from a full URL, and the login the
 * splash runs with saved credentials. All of them return a raw ResponseBody for the caller to
 * parse.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface SplashApi {
    @GET
    fun getDevStoreDetailsWithDynamicUrlAsync(@Url url: String): Deferred<ResponseBody>

    @GET("v2/storedata")
    fun getDevStoreDetailsAsync(@Query("appid") appId: String, @Query("language_code") languageCode: String): Deferred<ResponseBody>

    @GET("v2/storedata")
    fun getStoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String
    ): Deferred<ResponseBody>

    @POST("v1/login")
    fun splashLoginAsync(@Body body: QualaroLoginRequestBody): Deferred<ResponseBody>
}
