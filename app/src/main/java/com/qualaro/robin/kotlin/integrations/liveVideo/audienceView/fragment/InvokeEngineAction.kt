package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Every invocation sends the same fixed value, 1, to updateEngineState.
 */
internal object InvokeEngineAction : () -> Unit {
    override fun invoke() {
        AudienceLiveVideoFragment.setNavigationState(1)
    }
}
