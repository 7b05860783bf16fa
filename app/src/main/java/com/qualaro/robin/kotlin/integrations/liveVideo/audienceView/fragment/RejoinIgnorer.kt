package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

/**
 * Handler taking two integer values that intentionally does nothing.
 */
internal object RejoinIgnorer : (Int, Int) -> Unit {
    /**
     * Both integers are discarded, so calling this never has an effect.
     */
    override fun invoke(uid: Int, elapsed: Int) {}
}
