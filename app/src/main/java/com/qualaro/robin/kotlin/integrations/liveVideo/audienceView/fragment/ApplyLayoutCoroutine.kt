package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Passes the given values on to the fragment's layout handling.
 */
internal fun AudienceLiveVideoFragment.ApplyLayoutCoroutine(position: Int, width: Int) {
    // Both values pass through unchanged and in the same order.
    updateNetworkBanner(position, width)
}
