/*
 * Implements SplashRepository by wrapping SplashApi requests in ApiCall objects built with
 * Dispatchers.Default and Dispatchers.Main. The store-detail calls read
 * AppConfig.developerModeEnabled when executeOnBackground runs, not when the ApiCall is built, and
 * choose a different request in developer mode. The language code comes from
 * TranslationUtils.currentLanguage() at that same moment.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConfig
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.SplashApi
import com.qualaro.robin.kotlin.core.model.request.QualaroLoginRequestBody
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.model.Client
import com.qualaro.utils.TranslationUtils
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody

internal class SplashRepositoryImpl(
    context: Context,
    private val splashApi: SplashApi,
    private val clientDao: Client.ClientDao
) : SplashRepository {

    override fun getDevStoreDetailsWithDynamicUrl(): ApiCall<ResponseBody> =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground(): ResponseBody {
                // Both branches build a full URL on AppConstants.DYNAMIC_BASE_API_URL with the app
                // id and the current language code. Only the non-developer branch adds
                // version=AppConstants.QUALARO_VERSION, so a developer-mode request asks for store
                // data without a version parameter.
                return if (AppConfig.developerModeEnabled) {
                    splashApi.getDevStoreDetailsWithDynamicUrlAsync(
                        "${AppConstants.DYNAMIC_BASE_API_URL}/api/v2/storedata?&appid=${AppConstants.APP_ID}&language_code=${TranslationUtils.currentLanguage()}"
                    ).await()
                } else {
                    splashApi.getDevStoreDetailsWithDynamicUrlAsync(
                        "${AppConstants.DYNAMIC_BASE_API_URL}/api/v2/storedata?&appid=${AppConstants.APP_ID}&version=${AppConstants.QUALARO_VERSION}&language_code=${TranslationUtils.currentLanguage()}"
                    ).await()
                }
            }
        }




    override fun getStoreDetails(appId: String): ApiCall<ResponseBody> =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                if (AppConfig.developerModeEnabled) {
                    splashApi.getDevStoreDetailsAsync(
                        appId,
                        TranslationUtils.currentLanguage()
                    ).await()
                } else {
                    splashApi.getStoreDetailsAsync(
                        appId,
                        AppConstants.QUALARO_VERSION,
                        TranslationUtils.currentLanguage()
                    ).await()
                }
        }

    override fun splashLogin(loginRequestBody: QualaroLoginRequestBody): ApiCall<ResponseBody> =
        object : ApiCall<ResponseBody>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                splashApi.splashLoginAsync(loginRequestBody).await()
        }




}
