/*
 * Registers a price test under the app id, then updates it at a URL the caller supplies.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.request.LeafletRegisterRequestBody
import com.qualaro.robin.kotlin.data.model.request.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.model.LeafletResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface LeafletApi {
    @POST("leaflet/price_testing")
    fun registerPriceTesting(@Query("appid") appId: String, @Body body: LeafletRegisterRequestBody): Deferred<LeafletResponse>

    @POST
    fun updatePriceTesting(
        @Header("Authorization") header: String,
        @Url url: String,
        @Body body: LeafletUpdateRequestBody
    ): Deferred<LeafletResponse>
}
