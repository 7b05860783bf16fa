/*
 * Declares reorder lookups and a factory that builds ReorderRepositoryImpl from a (Context,
 * ReOrderApi) argument list. The factory checks both argument types and rethrows any failure as a
 * RuntimeException with the original message.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReOrderApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody
import org.json.JSONObject

interface ReorderRepository {
    // Builds the repository from (Context, ReOrderApi) arguments
    companion object FACTORY : InstanceFactory<ReorderRepository>() {
        override fun create(vararg args: Any?): ReorderRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context
                require(args[1] is ReOrderApi) { "args[1] must be a ReorderRepository" }
                val reOrderApi = args[1] as ReOrderApi
                ReorderRepositoryImpl(reOrderApi)
            } catch (e: java.lang.Exception) {
                throw RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * The caller supplies the full url and the JSON body, and gets back the raw ResponseBody to
     * parse itself.
     */
    fun getAvailableProduct(url: String, json: JSONObject): ApiCall<ResponseBody?>
    fun getReOrderList(orderId: String): ApiCall<ResponseBody?>
}
