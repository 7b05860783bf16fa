/*
 * Implements RegisterRepository by wrapping RegisterApi requests in ApiCalls built with
 * Dispatchers.Default and Dispatchers.Main. Calls about the signed-in user fetch it from
 * UserSession inside executeOnBackground, so they use the user present when the call runs, not
 * when it was built. AppConstants supplies the app id and version.
 */
package com.qualaro.robin.kotlin.repository

import com.qualaro.robin.kotlin.data.network.RegisterApi
import com.qualaro.robin.kotlin.request.QualaroRegisterRequest
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.CountryCodeResponse
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

class RegisterRepositoryImpl(private val registerApi: RegisterApi):RegisterRepository {
    override fun getStoreCredits(): ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // The id goes through StringUtils.decode before sending, whereas tagShopifyUser
                // sends it unchanged.
                val decodedCustomerId = StringUtils.decode(UserSession.getCurrentUser().id)
                return registerApi.getStoreCreditsApiAsync(AppConstants.APP_ID, decodedCustomerId).await()
            }
        }
    }

    override fun tagShopifyUser():ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // Takes id and email from two separate getCurrentUser calls and adds
                // QUALARO_VERSION as the last argument.
                return registerApi.tagShopifyUserAsync(AppConstants.APP_ID, UserSession.getCurrentUser().id, UserSession.getCurrentUser().email, AppConstants.QUALARO_VERSION).await()
            }
        }
    }

    override fun getMobileCountryCode():ApiCall<CountryCodeResponse?> {
        return object : ApiCall<CountryCodeResponse?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): CountryCodeResponse? {
                // Reads no user data; only the app id is sent.
                return registerApi.getMobileCountryCodeApiAsync(AppConstants.APP_ID).await()
            }
        }
    }

    override fun qualaroRegister(qualaroRegisterRequestBody: QualaroRegisterRequest):ApiCall<ResponseBody?> {
        return object : ApiCall<ResponseBody?>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody? {
                // The request body is sent as given; no app id is added here, unlike the other
                // three methods.
                return registerApi.qualaroRegisterAsync(qualaroRegisterRequestBody).await()
            }
        }
    }

}
