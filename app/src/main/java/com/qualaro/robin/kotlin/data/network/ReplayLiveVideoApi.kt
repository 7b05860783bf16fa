/*
 * Fetches one replayed live video by id, and a collection of replays for a category.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.core.model.response.replay.ReplayCollection
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface ReplayLiveVideoApi {
    @GET("v1/replay_video")
    fun getReplayLiveVideoAsync(@Query("id") id: String, @Query("appid") appId: String): Deferred<ReplayLiveVideo>

    /**
     * All five values are Strings, so the caller must format a numeric limit or start time as text
     * before the call.
     */
    @GET("v1/replay_collection")
    fun getReplayCollectionAsync(
        @Query("category") category: String,
        @Query("appid") appId: String,
        @Query("limit") limit: String,
        @Query("start_time") startTime: String,
        @Query("video_id") videoId: String
    ): Deferred<ReplayCollection>
}
