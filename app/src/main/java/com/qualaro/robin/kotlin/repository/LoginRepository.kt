/*
 * Declares the login-related calls, each returning an ApiCall of raw ResponseBody and leaving
 * parsing to the caller, plus a companion factory that builds LoginRepositoryImpl.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import android.util.Log
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import okhttp3.ResponseBody

interface LoginRepository {
    fun getCountryList(): ApiCall<ResponseBody>
    fun qualaroLogin(loginRequestBody: QualaroLoginRequestBody): ApiCall<ResponseBody>
    fun loginWithSocial(requestBody: SocialLoginRequestBody): ApiCall<ResponseBody>
    fun tagShopifyUser(): ApiCall<ResponseBody>
    fun getStoreCredits(): ApiCall<ResponseBody>

    companion object LoginRepositoryFactory : InstanceFactory<LoginRepository>() {
        // Reads the Context from args[0] and the LoginApi from args[1], so callers must pass them
        // in that order. An empty array throws ArrayIndexOutOfBoundsException, which is caught
        // along with the type checks.
        override fun create(args: Array<out Any?>): LoginRepository = try {

            val context =
                args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
            val loginApi = args[1] as? LoginApi
                ?: throw IllegalArgumentException("args[1] must be a LoginRepository")
            LoginRepositoryImpl(context, loginApi)


        } catch (e: Exception) {
            // Logs the message before rethrowing as RuntimeException, which keeps only the message
            // text.
            Log.e("LoginRepository", e.message.toString())
            throw RuntimeException(e.message.toString())
        }
    }
}
