/*
 * Declares the repository for audience live video data and a companion factory that builds
 * LiveVideoRepositoryImpl from positional arguments.
 */
package com.qualaro.robin.kotlin.repository

import android.content.Context
import com.qualaro.robin.kotlin.data.network.LiveVideoApi
import com.qualaro.robin.kotlin.factory.InstanceFactory
import com.qualaro.robin.kotlin.layout.ApiCall
import com.qualaro.robin.kotlin.data.model.response.livevideo.LiveVideoResponse

interface LiveVideoRepository {

    fun getAudienceLiveVideoData(): ApiCall<LiveVideoResponse>

    companion object LiveVideoRepositoryFactory : InstanceFactory<LiveVideoRepository>() {
        // Expects args[0] as a Context and args[1] as a LiveVideoApi. A wrong-typed entry, a
        // too-short array or any other exception is rethrown as RuntimeException carrying only the
        // original message.
        override fun create(args: Array<out Any?>): LiveVideoRepository = try {

            val context =
                args[0] as? Context ?: throw IllegalArgumentException("args[0] must be a Context")
            val liveVideoApi = args[1] as? LiveVideoApi
                ?: throw IllegalArgumentException("args[1] must be a LiveVideoRepository")
            LiveVideoRepositoryImpl(context, liveVideoApi)


        } catch (e: Exception) {
            throw RuntimeException(e.message.toString())
        }
    }
}
