package com.qualaro.robin.kotlin.data.remote.model.replay

// One entry of the replay collection; times are epoch seconds as text
data class ReplayVideo(
    val value: String? = null,
    val live_video_name: String? = null,
    val translate_key: String? = null,
    val thumbnail_image: String? = null,
    val viewer_count: String? = null,
    val start_time: String? = null,
    val end_time: String? = null
)
