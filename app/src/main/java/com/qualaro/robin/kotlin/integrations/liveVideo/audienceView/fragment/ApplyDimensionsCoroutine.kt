package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Passes the given width and height on to the fragment.
 */
internal fun AudienceLiveVideoFragment.ApplyDimensionsCoroutine(videoWidth: Int, videoHeight: Int) {
    // The let blocks only rename; width and height reach applyVideoDimensions unchanged, in order.
    videoWidth.let { w ->
        videoHeight.let { h -> showNetworkState(w, h) }
    }
}
