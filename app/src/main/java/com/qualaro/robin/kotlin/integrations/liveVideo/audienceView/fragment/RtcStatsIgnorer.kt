package com.qualaro.robin.kotlin.integrations.liveVideo.audienceView.fragment

import io.agora.rtc.IRtcEngineEventHandler

/**
 * Handler for RTC engine statistics that intentionally does nothing.
 */
internal object RtcStatsIgnorer : (IRtcEngineEventHandler.RtcStats) -> Unit {
    /**
     * Stats reports are discarded; calling this has no effect for any input.
     */
    override fun invoke(stats: IRtcEngineEventHandler.RtcStats) {}
}
