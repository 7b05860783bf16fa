/*
 * Creates ApiCalls for replay video requests, each run with Dispatchers.Default and
 * Dispatchers.Main. Each awaits a ReplayLiveVideoApi result in executeOnBackground. Both requests
 * add the app id from AppConstants to the caller's arguments, and nothing is sent until the
 * ApiCall runs.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayCollection
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo
import kotlinx.coroutines.Dispatchers

class ReplayLiveVideoRepositoryImpl(
    context: Context,
    private val replayLiveVideoApi: ReplayLiveVideoApi
) : ReplayLiveVideoRepository {

    /**
     * Only the id is taken from the caller; the app id always comes from AppConstants.
     */
    override fun getReplayLiveVideo(id: String) = object : ApiCall<ReplayLiveVideo>(Dispatchers.Default, Dispatchers.Main) {
        override suspend fun executeOnBackground() = replayLiveVideoApi.getReplayLiveVideoAsync(id,app.product.model.AppConstants.APP_ID).await()
    }

    override fun getReplayCollection(
        category: String,
        startTime: String,
        videoId: String
    ) = object : ApiCall<ReplayCollection>(Dispatchers.Default, Dispatchers.Main) {
        // The collection request always sends the fixed string "20" between the app id and the
        // start time; category, startTime and videoId are passed through unchanged.
        override suspend fun executeOnBackground() = replayLiveVideoApi.getReplayCollectionAsync(category,app.product.model.AppConstants.APP_ID,
            "20",startTime,videoId).await()
    }
}
