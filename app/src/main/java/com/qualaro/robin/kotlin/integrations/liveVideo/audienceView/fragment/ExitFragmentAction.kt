/*
 * When invoked, it finishes the activity that hosts the fragment; requireActivity throws if the
 * fragment is detached.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal class ExitFragmentAction(
    private val fragment: AudienceLiveVideoFragment
) : () -> Unit {
    override fun invoke() {
        finishActivity()
    }

    private fun finishActivity() {
        fragment.requireActivity().finish()
    }
}
