/*
 * Callback with no arguments that asks the fragment to refresh its live video when invoked.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal class ReloadLiveVideoAction(
    private val fragment: AudienceLiveVideoFragment
) : () -> Unit {
    override fun invoke() {
        reloadLiveVideo()
    }

    private fun reloadLiveVideo() {
        fragment.refreshLiveVideo()
    }
}
