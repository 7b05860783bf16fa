package com.qualaro.robin.kotlin.data.model.response.livevideo

// The live sale the audience watches: its products and the Agora/Facebook stream settings
data class LiveVideoResponse(
    val status: String? = null,
    val merchanttoken: String? = null,
    val data: Data = Data()
) {
    /**
     * products is a var, so the list can be replaced after parsing.
     */
    data class Data(
        val id: String? = null,
        val liveVideoSaleName: String? = null,
        var products: List<Product?>? = null,
        val liveVideo: LiveVideo? = null
    )

    /**
     * The stream's start time as a Long, with the Facebook page token beside the Agora app id.
     */
    data class LiveVideo(
        val agoraAppid: String? = null,
        val currentIndex: Int? = null,
        val campaignId: String? = null,
        val startedAt: Long? = null,
        val fbPageAccessToken: String? = null
    )
}
