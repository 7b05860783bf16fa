package com.qualaro.robin.kotlin.core.model.response.replay

import com.qualaro.robin.kotlin.data.model.response.livevideo.Product
import com.qualaro.robin.kotlin.data.remote.model.replay.ReplayVideo

/**
 * Every field has a default, so Kotlin generates a no-arg constructor and Gson keeps these
 * defaults for keys the JSON omits.
 */
data class ReplayCollection(
    val status: String = "",
    val message: String? = null,
    val videos: List<ReplayVideo>? = null
)

// One recorded live sale with its products and their start times in the video
data class ReplayLiveVideo(
    val status: String? = null,
    val message: String? = null,
    val hdUrl: String? = null,
    val campaignId: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val products: List<Product?>? = null
)
