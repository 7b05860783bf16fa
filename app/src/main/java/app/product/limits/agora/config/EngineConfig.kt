package app.product.limits.agora.config

import io.agora.rtc.IRtcEngineEventHandler

/** What the host's engine is first created with, before the screen hands it the handler of its events. */
class EngineConfig : IRtcEngineEventHandler()

/** The host's stream settings: the video profile (an index into VideoProfiles) and whether statistics are kept. */
class ProfileConfig {
    /**
     * Starts at profile 0, the 320x240 size, with statistics off.
     */
    var profileIndex = 0
    var isStatsEnabled = false
}
