/*
 * Declares registration-related calls (store credits, user tagging, country code, registration)
 * and a factory that builds RegisterRepositoryImpl from untyped arguments.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.request.QualaroRegisterRequest
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.CountryCodeResponse
import okhttp3.ResponseBody

interface RegisterRepository {
    // Builds the repository from (Context, RegisterApi) arguments
    companion object FACTORY : InstanceFactory<RegisterRepository>() {
        /**
         * Needs a Context at index 0 and a RegisterApi at index 1; the Context is only
         * type-checked and is not used afterwards.
         */
        override fun create(vararg args: Any?): RegisterRepository {
            return try {
                require(args[0] is Context) { "args[0] must be a Context" }
                val context = args[0] as Context
                require(args[1] is RegisterApi) { "args[1] must be a RegisterRepository" }
                val registerApi = args[1] as RegisterApi

                RegisterRepositoryImpl(registerApi)
            } catch (e: java.lang.Exception) {
                // Rethrows without logging, as a RuntimeException holding only the original
                // message.
                throw kotlin.RuntimeException(e.message.toString())
            }
        }
    }

    /**
     * The first three calls take no arguments; the implementation gets the current user from
     * UserSession and the app id from AppConstants when the call runs.
     */
    fun getStoreCredits(): ApiCall<ResponseBody?>
    fun tagShopifyUser(): ApiCall<ResponseBody?>
    fun getMobileCountryCode(): ApiCall<CountryCodeResponse?>
    fun qualaroRegister(qualaroRegisterRequestBody: QualaroRegisterRequest): ApiCall<ResponseBody?>
}
