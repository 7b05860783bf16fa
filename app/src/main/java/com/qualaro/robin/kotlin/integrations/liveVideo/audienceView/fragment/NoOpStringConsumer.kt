/*
 * Shared callback that accepts a string and ignores it, for callers that need some handler.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal object NoOpStringConsumer : (String) -> Unit {
    override fun invoke(value: String) {
        consumeString(value)
    }

    private fun consumeString(value: String) {
        // Intentionally does nothing.
    }
}
