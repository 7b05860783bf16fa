/*
 * Fetches the live video data of one app id from v1/live_video, parsed by Gson into a
 * LiveVideoResponse.
 */
package com.qualaro.robin.kotlin.data.network

import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface LiveVideoApi {
    @GET("v1/live_video")
    fun audienceLiveVideoDataAsync(@Query("appid") appId: String): Deferred<LiveVideoResponse>
}
