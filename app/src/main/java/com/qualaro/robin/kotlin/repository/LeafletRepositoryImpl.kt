/*
 * Wraps the leaflet price-testing endpoints of LeafletApi as ApiCall objects for
 * LeafletRepository. Each method builds an anonymous ApiCall with Dispatchers.Default and
 * Dispatchers.Main, so calling it sends nothing yet. The request is made only when
 * executeOnBackground runs, which awaits the API result.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.data.model.request.LeafletRegisterRequestBody
import com.qualaro.robin.kotlin.data.model.request.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.LeafletResponse
import kotlinx.coroutines.Dispatchers

class LeafletRepositoryImpl(context: Context, private val leafletApi: LeafletApi) : LeafletRepository {

    override fun registerPriceTesting(leafletRegisterRequestBody: LeafletRegisterRequestBody) =
        object : ApiCall<LeafletResponse>(Dispatchers.Default, Dispatchers.Main) {
            // Adds AppConstants.APP_ID to the request, so callers supply only the body.
            override suspend fun executeOnBackground() =
                leafletApi.registerPriceTesting(AppConstants.APP_ID, leafletRegisterRequestBody).await()
        }

    override fun updatePriceTesting(
        header: String,
        url: String,
        leafletUpdateRequestBody: LeafletUpdateRequestBody
    ) = object : ApiCall<LeafletResponse>(Dispatchers.Default, Dispatchers.Main) {
        override suspend fun executeOnBackground() =
            leafletApi.updatePriceTesting(header, url, leafletUpdateRequestBody).await()
    }
}
