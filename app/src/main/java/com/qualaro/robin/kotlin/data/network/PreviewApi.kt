/*
 * Looks up clients on v1/clients, either by a search query or by an app id; both calls parse into
 * ClientListResponse.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.model.ClientListResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface PreviewApi {
    @GET("v1/clients")
    fun getClientListAsync(@Query("query") query: String): Deferred<ClientListResponse>

    @GET("v1/clients")
    fun getAppByAppIdAsync(@Query("appid") appId: String): Deferred<ClientListResponse>
}
