/*
 * Declares the price-testing register and update operations and a factory that builds
 * LeafletRepositoryImpl from an untyped (Context, LeafletApi) argument list.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.LeafletApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.data.model.request.LeafletRegisterRequestBody
import com.qualaro.robin.kotlin.data.model.request.LeafletUpdateRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.LeafletResponse

interface LeafletRepository {
    // Builds the repository from (Context, LeafletApi) arguments
    companion object FACTORY : InstanceFactory<LeafletRepository>() {
        /**
         * Unlike the other repository factories, this one passes the Context on to the
         * implementation as a named argument.
         */
        override fun create(vararg args: Any?): LeafletRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context
                require(args[1] is LeafletApi) { "args[1] must be a LeafletRepository" }
                val leafletApi = args[1] as LeafletApi
                LeafletRepositoryImpl(context = context , leafletApi = leafletApi)
            } catch (e: java.lang.Exception) {
                // A short args array, a null or a wrong type ends here: it is logged with Log.e
                // and rethrown as a RuntimeException holding only the message, so the original
                // exception type and stack are lost.
                Log.e("LeafletRepository", e.message.toString())
                throw RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * The request body is non-null at this boundary.
     */
    fun registerPriceTesting(leafletRequest: LeafletRegisterRequestBody): ApiCall<LeafletResponse?>
    /**
     * Every argument is non-null; nothing here checks for empty values.
     */
    fun updatePriceTesting(header: String, url: String, updateRequestBody: LeafletUpdateRequestBody): ApiCall<LeafletResponse?>
}
