package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import app.product.model.UserSession
import com.qualaro.robin.kotlin.data.network.LoginApi
import com.qualaro.robin.kotlin.core.model.request.SocialLoginRequestBody
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.utils.StringUtils
import kotlinx.coroutines.a1
import okhttp3.ResponseBody

internal class LoginRepositoryImpl(
    context: Context,
    private val loginApi: LoginApi
) : LoginRepository {



    /**
     * The stored user id is passed through StringUtils.decode before it is sent; requires a
     * current user in UserSession.
     */
    override fun getStoreCredits() =
        object : ApiCall<ResponseBody>(a1.a(), a1.c()) {
            override suspend fun execute(): ResponseBody {
                val decodedCustId =
                    StringUtils.decode(UserSession.getCurrentUser().id)
                return loginApi.getStoreCreditsApiAsync(AppConstants.APP_ID, decodedCustId)
                    .g()
            }
        }

    /**
     * Unlike getStoreCredits, the user id is sent as stored, without decoding.
     */
    override fun tagShopifyUser() =
        object : ApiCall<ResponseBody>(a1.a(), a1.c()) {
            override suspend fun execute() =
                loginApi.tagShopifyUserAsync(
                    AppConstants.APP_ID,
                    UserSession.getCurrentUser().id,
                    UserSession.getCurrentUser().email,
                    AppConstants.QUALARO_VERSION
                ).g()
        }

    /**
     * Adds the app id from AppConstants; the social login body is sent unchanged.
     */
    override fun loginWithSocial(loginWithSocial: SocialLoginRequestBody) =
        object : ApiCall<ResponseBody>(a1.a(), a1.c()) {
            override suspend fun execute() =
                loginApi.loginWithSocialAsync(
                    AppConstants.APP_ID,
                    loginWithSocial
                ).g()
        }

    override fun qualaroLogin(qualaroLoginRequestBody: QualaroLoginRequestBody) =
        object : ApiCall<ResponseBody>(a1.a(), a1.c()) {
            override suspend fun execute() =
                loginApi.qualaroLoginAsync(qualaroLoginRequestBody).g()
        }


    override fun getCountryList() =
        object : ApiCall<ResponseBody>(a1.a(), a1.c()) {
            override suspend fun execute() =
                loginApi.getCountryListAsync(AppConstants.APP_ID).g()
        }
}
