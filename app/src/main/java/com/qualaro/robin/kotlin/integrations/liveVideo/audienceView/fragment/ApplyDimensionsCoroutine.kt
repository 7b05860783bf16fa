package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Passes the two values (the network quality up and down) on to the fragment's disconnected banner.
 */
internal fun AudienceLiveVideoFragment.ApplyDimensionsCoroutine(videoWidth: Int, videoHeight: Int) {
    // The let blocks only rename; both values reach showNetworkState unchanged, in order.
    videoWidth.let { w ->
        videoHeight.let { h -> showNetworkState(w, h) }
    }
}
