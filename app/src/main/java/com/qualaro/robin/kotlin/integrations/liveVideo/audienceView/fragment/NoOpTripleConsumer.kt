/*
 * Shared callback that takes three strings and discards them, for callers that require a handler
 * but need no effect.
 */
package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

internal object NoOpTripleConsumer : (String, String, String) -> Unit {
    override fun invoke(first: String, second: String, third: String) {
        consumeThreeStrings(first, second, third)
    }

    private fun consumeThreeStrings(first: String, second: String, third: String) {
        // Intentionally does nothing.
    }
}
