/*
 * Builds one ApiCall per login-related request, each constructed with Dispatchers.Default and
 * Dispatchers.Main. Each overrides executeOnBackground to call LoginApi and await its result. No
 * request is sent when a method is called; it happens only when the ApiCall runs. Store credits
 * and user tagging read the current user from UserSession at run time, so a user must be set by
 * then. The other calls take their input from the caller and AppConstants.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.utils.StringUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

/**
 * Only loginApi is stored; the context argument is not kept.
 */
internal class LoginRepositoryImpl(
    context: Context,
    private val loginApi: LoginApi
) : LoginRepository {



    /**
     * The stored user id is passed through StringUtils.decode before it is sent; requires a
     * current user in UserSession.
     */
    override fun getStoreCredits() =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                val decodedCustId =
                    StringUtils.decode(UserSession.getCurrentUser().id)
                return loginApi.getStoreCreditsApiAsync(AppConstants.APP_ID, decodedCustId)
                    .await()
            }
        }

    /**
     * Unlike getStoreCredits, the user id is sent as stored, without decoding.
     */
    override fun tagShopifyUser() =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            // getCurrentUser is called twice, once for the id and once for the email, and both
            // reads happen when the call executes, not when the ApiCall is created.
            override suspend fun executeOnBackground() =
                loginApi.tagShopifyUserAsync(
                    AppConstants.APP_ID,
                    UserSession.getCurrentUser().id,
                    UserSession.getCurrentUser().email,
                    AppConstants.QUALARO_VERSION
                ).await()
        }

    /**
     * Adds the app id from AppConstants; the social login body is sent unchanged.
     */
    override fun loginWithSocial(loginWithSocial: SocialLoginRequestBody) =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                loginApi.loginWithSocialAsync(
                    AppConstants.APP_ID,
                    loginWithSocial
                ).await()
        }

    /**
     * The login body is sent alone, with no app id from AppConstants, unlike loginWithSocial.
     */
    override fun qualaroLogin(qualaroLoginRequestBody: QualaroLoginRequestBody) =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                loginApi.qualaroLoginAsync(qualaroLoginRequestBody).await()
        }


    /**
     * The country list request needs only the app id from AppConstants.
     */
    override fun getCountryList() =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                loginApi.getCountryListAsync(AppConstants.APP_ID).await()
        }
}
