/*
 * Declares calls for the client list, the store data and push notifications. The store data comes
 * back as a raw ResponseBody for the caller to parse. The other two come back as Gson-parsed
 * models.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.ClientRequest
import com.qualaro.robin.kotlin.model.ClientListResponse
import com.qualaro.robin.kotlin.model.PushNotificationResponce
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ClientApi {
    @GET("v1/clients")
    fun getClientListAsync(@Query("query") query: String): Deferred<ClientListResponse>

    @GET("v2/storedata")
    fun getDevStoreDetailsAsync(@Query("appid") appId: String, @Query("language_code") languageCode: String): Deferred<ResponseBody>

    /**
     * Same v2/storedata path as getDevStoreDetailsAsync, with an added version query parameter.
     */
    @GET("v2/storedata")
    fun getStoreDetailsAsync(
        @Query("appid") appId: String,
        @Query("version") version: String,
        @Query("language_code") languageCode: String
    ): Deferred<ResponseBody>

    @POST("v1/send_push_notification")
    fun sendPushNotificationAsync(@Body body: ClientRequest): Deferred<PushNotificationResponce>
}
