package com.qualaro.robin.kotlin.repository

import android.content.Context
import app.product.model.AppConstants
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.core.model.response.live.LiveVideoResponse
import kotlinx.coroutines.a1

internal class LiveVideoRepositoryImpl(context: Context, private val liveVideoApi: LiveVideoApi) :
    LiveVideoRepository {

    /**
     * Takes no arguments because the only request parameter is the app id from AppConstants.
     */
    override fun getAudienceLiveVideoData(): ApiCall<LiveVideoResponse> =
        object : ApiCall<LiveVideoResponse>(a1.a(), a1.c()) {
            override suspend fun execute() =
                liveVideoApi.audienceLiveVideoDataAsync(AppConstants.APP_ID).g()
        }

}
