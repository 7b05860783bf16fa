/*
 * Declares calls for a replay collection and a single replay video, each returning an ApiCall of a
 * typed model, and a companion factory that builds ReplayLiveVideoRepositoryImpl. The factory
 * takes its dependencies as an untyped argument array, so the order the caller uses matters: the
 * Context goes first and the ReplayLiveVideoApi second.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.ReplayLiveVideoApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.layout.DebugLog
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayCollection
import com.qualaro.robin.kotlin.core.model.response.replay.ReplayLiveVideo

interface ReplayLiveVideoRepository {

    fun getReplayCollection(
        category: String,
        startTime: String,
        videoId: String
    ): ApiCall<ReplayCollection>

    fun getReplayLiveVideo(
        id: String
    ): ApiCall<ReplayLiveVideo>

    companion object ReplayLiveVideoRepositoryFactory :
        InstanceFactory<ReplayLiveVideoRepository>() {
        override fun create(args: Array<out Any?>): ReplayLiveVideoRepository = try {

            val context = args[0] as? Context ?: throw IllegalArgumentException(
                "args[0] must be a Context"
            )
            val replayLiveVideoApi = args[1] as? ReplayLiveVideoApi ?: throw IllegalArgumentException(
                "args[1] must be a ReplayLiveVideoRepository"
            )

            ReplayLiveVideoRepositoryImpl(context, replayLiveVideoApi)
        } catch (e: Exception) {
            // Failures are logged through DebugLog rather than android.util.Log. They are then
            // rethrown as RuntimeException with only the message text, so the original exception
            // type is not kept.
            DebugLog.log("ReplayLiveVideoRepository", e.message.toString())
            throw RuntimeException(e.message.toString())
        }
    }

}
