/*
 * Declares the startup calls for store details and login, each returning an ApiCall of raw
 * ResponseBody, and a companion factory that builds SplashRepositoryImpl.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.Client
import okhttp3.ResponseBody

interface SplashRepository {
    fun getDevStoreDetailsWithDynamicUrl(): ApiCall<ResponseBody>
    fun getStoreDetails(
        appId: String
    ): ApiCall<ResponseBody>

    fun splashLogin(loginRequestBody: QualaroLoginRequestBody): ApiCall<ResponseBody>

    companion object SplashRepositoryFactory : InstanceFactory<SplashRepository>() {
        // Needs three positional arguments in this order: a Context, a SplashApi and a
        // Client.ClientDao. A wrong type at any index or a shorter array is rethrown as
        // RuntimeException carrying just the message, with no logging here.
        override fun create(args: Array<out Any?>): SplashRepository = try {

            val context =
                args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
            val splashApi = args[1] as? SplashApi
                ?: throw IllegalArgumentException("args[1] must be a SplashRepository")
            val clientDao = args[2] as? Client.ClientDao
                ?: throw IllegalArgumentException("args[2] must be a Client.Dao")
            SplashRepositoryImpl(context, splashApi, clientDao)


        } catch (e: Exception) {
            throw RuntimeException(e.message.toString())
        }
    }
}
