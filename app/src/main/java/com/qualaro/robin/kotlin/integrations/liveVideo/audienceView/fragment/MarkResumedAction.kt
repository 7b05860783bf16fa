package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Every invocation sets the same fixed navigation state, 1 (resumed once).
 */
internal object MarkResumedAction : () -> Unit {
    /**
     * This is a single shared object, so every holder sets the same state.
     */
    override fun invoke() {
        // The call goes through the fragment class rather than an instance.
        AudienceLiveVideoFragment.setNavigationState(1)
    }
}
