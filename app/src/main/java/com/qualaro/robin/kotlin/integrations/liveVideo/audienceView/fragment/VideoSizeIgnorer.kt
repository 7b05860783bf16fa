package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Handler taking two integer values that intentionally does nothing.
 */
internal object VideoSizeIgnorer : (Int, Int) -> Unit {
    /**
     * Both integers are discarded, so calling this never has an effect.
     */
    override fun invoke(first: Int, second: Int) {}
}
