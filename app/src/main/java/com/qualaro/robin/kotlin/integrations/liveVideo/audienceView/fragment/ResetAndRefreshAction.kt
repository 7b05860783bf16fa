/*
 * Restarts the fetch from scratch: it zeroes the fragment's retry counter, then signs in and
 * fetches again.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal class ResetAndRefreshAction(
    private val fragment: AudienceLiveVideoFragment
) : () -> Unit {
    override fun invoke() {
        resetAndRefresh()
    }

    private fun resetAndRefresh() {
        fragment.apiRetryCount = 0
        fragment.signInAndFetch()
    }
}
