/*
 * Implements ReorderRepository by returning, for each method, a new ApiCall built with
 * Dispatchers.Default and Dispatchers.Main whose executeOnBackground awaits one ReOrderApi request
 * and returns its response body unparsed. getReOrderList scopes the lookup to AppConstants.APP_ID
 * and an order id, while getAvailableProduct posts a JSON body to a caller-supplied url.
 */
package com.qualaro.robin.kotlin.repository

import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.layout.ApiCall
import app.product.model.AppConstants
import kotlinx.coroutines.Dispatchers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class ReorderRepositoryImpl(private val reOrderApi: ReOrderApi):ReorderRepository{
    /**
     * Building the ApiCall makes no request; the network call happens only inside
     * executeOnBackground.
     */
    override fun getReOrderList(orderId: String): ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // orderId is sent as given, with no check for an empty value.
                return reOrderApi.getReOrderListAsync(AppConstants.APP_ID, orderId).await()
            }
        }
    }

    override fun getAvailableProduct(url: String, json: JSONObject): ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // The JSON object is serialised when the call runs, so changes to json after
                // building the call are still sent.
                val body = json.toString().toRequestBody("application/json".toMediaType())
                // The JSON is sent with the application/json media type.
                return reOrderApi.getAvailableProductAsync(url, body).await()
            }
        }
    }
}
