package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Passes the given values (the host's video state and its reason) on to the fragment's connecting banner.
 */
internal fun AudienceLiveVideoFragment.ApplyLayoutCoroutine(position: Int, width: Int) {
    // Both values pass through unchanged and in the same order.
    updateNetworkBanner(position, width)
}
