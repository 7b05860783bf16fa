package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayCollection
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo
import kotlinx.coroutines.a1

class ReplayLiveVideoRepositoryImpl(
    context: Context,
    private val replayLiveVideoApi: ReplayLiveVideoApi
) : ReplayLiveVideoRepository {

    /**
     * Only the id is taken from the caller; the app id always comes from AppConstants.
     */
    override fun getReplayLiveVideo(id: String) = object : ApiCall<ReplayLiveVideo>(a1.a(), a1.c()) {
        override suspend fun execute() = replayLiveVideoApi.getReplayLiveVideoAsync(id,app.product.model.AppConstants.APP_ID).g()
    }

    override fun getReplayCollection(
        category: String,
        startTime: String,
        videoId: String
    ) = object : ApiCall<ReplayCollection>(a1.a(), a1.c()) {
        override suspend fun execute() = replayLiveVideoApi.getReplayCollectionAsync(category,app.product.model.AppConstants.APP_ID,
            "20",startTime,videoId).g()
    }
}
