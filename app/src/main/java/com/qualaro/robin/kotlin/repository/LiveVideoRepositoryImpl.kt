/*
 * Wraps the audience live video request in an ApiCall built with Dispatchers.Default and
 * Dispatchers.Main. No request is sent when the method is called; executeOnBackground calls
 * LiveVideoApi and awaits its result only when the ApiCall runs.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import kotlinx.coroutines.Dispatchers

/**
 * The context argument is taken but not kept; only liveVideoApi is stored.
 */
internal class LiveVideoRepositoryImpl(context: Context, private val liveVideoApi: LiveVideoApi) :
    LiveVideoRepository {

    /**
     * Takes no arguments because the only request parameter is the app id from AppConstants.
     */
    override fun getAudienceLiveVideoData(): ApiCall<LiveVideoResponse> =
        object : ApiCall<LiveVideoResponse>(Dispatchers.Default, Dispatchers.Main) {
            override suspend fun executeOnBackground() =
                liveVideoApi.audienceLiveVideoDataAsync(AppConstants.APP_ID).await()
        }

}
