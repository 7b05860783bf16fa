package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Closes the host activity; throws if the fragment is not attached.
 */
internal class ExitAction(
    private val fragment: AudienceLiveVideoFragment
) : () -> Unit {
    override fun invoke() {
        finishActivity()
    }

    private fun finishActivity() {
        fragment.requireActivity().finish()
    }
}
